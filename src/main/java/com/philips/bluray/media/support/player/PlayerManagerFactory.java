/*
 * Holds one lazily made instance with three separate PlayerManager objects, for video, interactive
 * audio and drip-feed players, which callers reach through the getters. Making the instance puts
 * the platform's package prefix at the front of JMF's protocol and content prefix lists. JMF's
 * Manager then tries the platform's packages first when it looks up DataSource and Handler
 * classes.
 */
package com.philips.bluray.media.support.player;

import java.util.Vector;

import javax.media.PackageManager;

/**
 * The managers of the platform's players: video (playlist) players, interactive audio (sound)
 * players and drip-feed players. Making it registers the platform's players with JMF, so that
 * Manager.createPlayer finds the DataSource of bd:// locators and the players of their content
 * (com.philips.bluray.media.protocol.bd.DataSource, com.philips.bluray.media.content.*.Handler).
 * The title context makes it when the first title starts.
 */
public class PlayerManagerFactory
{
	private static final String PREFIX = "com.philips.bluray";

	private static PlayerManagerFactory instance = null;

	private final PlayerManager videoPlayerManager = new PlayerManager();

	private final PlayerManager interactiveAudioPlayerManager = new PlayerManager();

	private final PlayerManager dripfeedPlayerManager = new PlayerManager();

	private PlayerManagerFactory()
	{
		Vector protocols = PackageManager.getProtocolPrefixList();
		// The contains check keeps the prefix from being listed twice, and add(0, ...) places it
		// ahead of the prefixes already there, so it wins over other packages.
		if (!protocols.contains(PREFIX))
		{
			protocols.add(0, PREFIX);
			PackageManager.setProtocolPrefixList(protocols);
		}
		Vector contents = PackageManager.getContentPrefixList();
		if (!contents.contains(PREFIX))
		{
			contents.add(0, PREFIX);
			PackageManager.setContentPrefixList(contents);
		}
	}

	/**
	 * Synchronized so two first callers cannot both construct an instance and touch the prefix
	 * lists at the same time.
	 */
	public static synchronized PlayerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PlayerManagerFactory();
		}
		return instance;
	}

	public PlayerManager getVideoPlayerManager()
	{
		return videoPlayerManager;
	}

	public PlayerManager getInteractiveAudioPlayerManager()
	{
		return interactiveAudioPlayerManager;
	}

	public PlayerManager getDripfeedPlayerManager()
	{
		return dripfeedPlayerManager;
	}
}
