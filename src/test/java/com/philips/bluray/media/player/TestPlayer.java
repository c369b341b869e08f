/*
 * Gives the media tests two things. Its static methods bring up the platform with title 1 of a
 * written disc and start players. Each instance is a ControllerListener that records every event
 * of a player in the order it arrives and lets the test thread wait for an event of a given class.
 * The listener call and the readers synchronize on the same instance, so an event recorded on the
 * player's thread wakes a waiting test. Call startPlatform once before any player is created.
 */
package com.philips.bluray.media.player;

import static org.junit.Assert.assertEquals;

import com.philips.bluray.application.lifecycle.ResourceRegistryImpl;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.ti.TestDisc;
import com.philips.util.nativeevents.NativeEventManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;

import misc.bluray.jvmbi.ResourceRegistry;

import player.Launcher;

/**
 * Test helper: the platform as its start leaves it for the media players (the native stand-in
 * loaded, native events delivered, the resource registry installed, the players registered with
 * JMF) with title 1 of a disc running, and the events of a player.
 */
public class TestPlayer implements ControllerListener
{
	public static final String DISC_ID = "00112233445566778899aabbccddeeff";

	/** Playlist 1: two play items of 10 s, with 1 video, 3 audio, 1 subtitle, 1 secondary audio and 1 secondary video stream. */
	public static final int[] STREAMS = { 1, 3, 1, 0, 1, 1, 0 };

	/**
	 * Never cleared: await returns the first matching event ever recorded, so a second await for
	 * the same class returns the old event at once. Tests use a fresh instance when they need a
	 * new event of a class already seen.
	 */
	private final List events = new ArrayList();

	/**
	 * Title 1 may play playlists 1 to 3; playlist 2 is like 1, playlist 3 is one item of 720x480
	 * 4:3 video.
	 */
	public static File startPlatform() throws Exception
	{
		// The natives are loaded before the disc is created or inserted.
		Launcher.loadNatives();
		File disc = TestDisc.create();
		TestDisc.insert(disc, DISC_ID);
		TestDisc.writeBdjo(disc, "00001", false, false, "00001", "00002", "00003");
		// Two items run from 0 to 450000 and from 450000 to 900000; 450000 ticks are 10 s, as the
		// STREAMS comment gives.
		TestDisc.writeMpls(disc, "00001", 6, 3, STREAMS, 0, 450000, 450000, 900000);
		TestDisc.writeMpls(disc, "00002", 6, 3, STREAMS, 0, 450000, 450000, 900000);
		// Playlist 3 has a single item of 450000 ticks, that is 10 s.
		TestDisc.writeMpls(disc, "00003", 3, 2, STREAMS, 0, 450000);
		// the player runs title 1; as SystemResource: native events, the resource registry
		Launcher.setTitleRegisters(1);
		NativeEventManager.getInstance().start();
		ResourceRegistry.setInstance(new ResourceRegistryImpl());
		// as the title context does at the first title
		PlayerManagerFactory.getInstance();
		return disc;
	}

	/**
	 * Makes the player of the locator with JMF and starts it.
	 */
	public static Player play(String locator) throws Exception
	{
		Player player = Manager.createPlayer(new MediaLocator(locator));
		start(player);
		return player;
	}

	/**
	 * Starts the player and waits until it has started.
	 */
	public static void start(Player player) throws Exception
	{
		TestPlayer events = new TestPlayer();
		player.addControllerListener(events);
		player.start();
		// Blocks up to 5 s for the StartEvent; the state must then already be Started.
		events.await(javax.media.StartEvent.class);
		assertEquals(Controller.Started, player.getState());
	}

	public synchronized void controllerUpdate(ControllerEvent event)
	{
		events.add(event);
		notifyAll();
	}

	/**
	 * Waits up to 5 s for an event of the class and returns the first.
	 */
	public synchronized ControllerEvent await(Class eventClass) throws InterruptedException
	{
		// The deadline of 5 s is fixed once, so repeated wake-ups do not extend it.
		long end = System.currentTimeMillis() + 5000;
		while (true)
		{
			// Scans every event recorded so far, including those that arrived before this call.
			for (int i = 0; i < events.size(); i++)
			{
				if (eventClass.isInstance(events.get(i)))
				{
					return (ControllerEvent) events.get(i);
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
			{
				// The failure lists every event seen, which shows what the player did instead.
				throw new AssertionError("no " + eventClass.getName() + " in " + events);
			}
			// left is above 0 here, so this never becomes wait(0), which would wait without a
			// limit.
			wait(left);
		}
	}

	/**
	 * @return the classes' simple names of the events so far
	 */
	public synchronized List names()
	{
		List names = new ArrayList();
		for (int i = 0; i < events.size(); i++)
		{
			names.add(events.get(i).getClass().getSimpleName());
		}
		return names;
	}
}
