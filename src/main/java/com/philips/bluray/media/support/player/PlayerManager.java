/*
 * Holds the registered players of one kind in a list guarded by the object's monitor. Handlers
 * register when created and unregister when closed, and readers get copied arrays, so closing a
 * player while iterating is allowed.
 */
package com.philips.bluray.media.support.player;

import java.util.ArrayList;
import java.util.List;

import javax.media.Controller;
import javax.media.Player;

/**
 * Keeps the players of one kind, from their creation until they are closed.
 */
public class PlayerManager
{
	private final List players = new ArrayList();

	PlayerManager()
	{
	}

	public synchronized void registerPlayer(Handler player)
	{
		players.add(player);
	}

	public synchronized void unregisterPlayer(Handler player)
	{
		// Removal uses equals; a player that is not in the list leaves it unchanged.
		players.remove(player);
	}

	/**
	 * @return the players, as a copy: closing one unregisters it
	 */
	public synchronized Player[] getPlayers()
	{
		return (Player[]) players.toArray(new Player[players.size()]);
	}

	/**
	 * @return the players that hold the decoder, from Prefetched on
	 */
	public synchronized Player[] getActivePlayers()
	{
		List active = new ArrayList();
		for (int i = 0; i < players.size(); i++)
		{
			// Each player's getState is called while this manager's monitor is held.
			if (((Player) players.get(i)).getState() >= Controller.Prefetched)
			{
				active.add(players.get(i));
			}
		}
		return (Player[]) active.toArray(new Player[active.size()]);
	}
}
