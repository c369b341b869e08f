/*
 * Tests the JMF player of disc playlists against the disc that TestPlayer writes. It covers the
 * states the player walks through and the events each one sends, the media clock and the controls.
 * It also covers registration with the video player manager, the end of media, a missing playlist,
 * and controls that reach the decoder only once the player is prefetched. Each test makes its own
 * player through Manager with a fresh TestPlayer listener and closes it at the end, so no player
 * outlives its test.
 */
package com.philips.bluray.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.philips.bluray.media.support.player.PlayerManagerFactory;

import com.philips.bluray.ti.TestDisc;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;

import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerClosedEvent;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.media.Time;

import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.system.RegisterAccess;
import org.dvb.media.VideoPresentationControl;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlayListPlayerTest
{
	/**
	 * The disc root returned by startPlatform, kept so a test can write further playlists into it.
	 */
	private static File disc;

	@BeforeClass
	public static void startPlatform() throws Exception
	{
		disc = TestPlayer.startPlatform();
	}

	@Test
	public void anXletPlaysAPlaylist() throws Exception
	{
		Player player = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		TestPlayer events = new TestPlayer();
		player.addControllerListener(events);
		player.realize();
		events.await(RealizeCompleteEvent.class);
		// Playlist 1 has two play items of 10 s each, so the duration is 20 s.
		assertEquals(20.0, player.getDuration().getSeconds(), 0.001);
		player.prefetch();
		events.await(PrefetchCompleteEvent.class);
		// By the time prefetch completes, the player has written the playlist number 1 into
		// register 6.
		assertEquals(1, RegisterAccess.getInstance().getPSR(6));
		player.start();
		events.await(StartEvent.class);
		// Once started, the player is the first active player of the video player manager.
		assertSame(player, PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers()[0]);

		// The media clock must follow wall time: 300 ms of sleep must advance it by at least 250
		// ms and by no more than the measured wall time plus 10 ms. For example, a measured 305 ms
		// allows at most 315 ms.
		long wall = System.nanoTime();
		long before = player.getMediaNanoseconds();
		Thread.sleep(300);
		long after = player.getMediaNanoseconds();
		wall = System.nanoTime() - wall;
		assertTrue(before + " then " + after, after - before >= 250000000L && after - before <= wall + 10000000L);

		Control control = player.getControl("org.dvb.media.DVBMediaSelectControl");
		// Both interface names must return the very same control object, and asking again must not
		// create a new one.
		assertSame(control, player.getControl("javax.tv.media.MediaSelectControl"));
		assertSame(control, player.getControl("org.dvb.media.DVBMediaSelectControl"));
		assertNull(player.getControl("org.dvb.media.NoSuchControl"));

		player.stop();
		events.await(StopByRequestEvent.class);
		Time stopped = player.getMediaTime();
		Thread.sleep(100);
		// After a stop the media time is frozen, so 100 ms later it still reads the stopped value.
		assertEquals(stopped.getNanoseconds(), player.getMediaNanoseconds());
		player.close();
		events.await(ControllerClosedEvent.class);
		// A DeallocateEvent falls between the stop and the close, so closing a stopped player
		// first deallocates it.
		assertEquals(Arrays.asList("RealizeCompleteEvent", "PrefetchCompleteEvent", "StartEvent", "StopByRequestEvent",
			"DeallocateEvent", "ControllerClosedEvent"), events.names());
		// A closed player is removed from the manager's list.
		assertEquals(0, PlayerManagerFactory.getInstance().getVideoPlayerManager().getPlayers().length);
	}

	@Test
	public void theClockRunsThroughThePlayItemsToTheEnd() throws Exception
	{
		// two play items of 200 ms
		TestDisc.writeMpls(disc, "00004", 6, 3, TestPlayer.STREAMS, 0, 9000, 9000, 18000);
		Player player = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00004"));
		TestPlayer events = new TestPlayer();
		player.addControllerListener(events);
		player.start();
		// Starting from Unrealized walks through realize and prefetch on its own; the clock runs
		// through both items, 2 × 200 ms, and ends at 400 ms.
		EndOfMediaEvent end = (EndOfMediaEvent) events.await(EndOfMediaEvent.class);
		assertEquals(400000000L, end.getMediaTime().getNanoseconds());
		assertEquals(1, RegisterAccess.getInstance().getPSR(7));
		// At the end of media the player drops back to Prefetched rather than staying Started.
		assertEquals(Controller.Prefetched, player.getState());
		player.close();

		// Playlist 9 is never written, so realize fails with a ResourceUnavailableEvent and the
		// player stays Unrealized. The same listener is reused because its earlier events hold no
		// event of that class.
		Player missing = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00009"));
		missing.addControllerListener(events);
		missing.realize();
		events.await(ResourceUnavailableEvent.class);
		assertEquals(Controller.Unrealized, missing.getState());
		missing.close();
	}

	@Test
	public void theControlsOfAnInactivePlayerDoNotReachTheDecoder() throws Exception
	{
		Player player = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00001"));
		TestPlayer events = new TestPlayer();
		player.addControllerListener(events);
		player.realize();
		events.await(RealizeCompleteEvent.class);
		// The control is fetched while the player is only realized, so it is not yet active.
		PrimaryAudioControl audio = (PrimaryAudioControl) player.getControl("org.bluray.media.PrimaryAudioControl");
		// not forwarded: the decoder would refuse a stream the play item does not have
		audio.selectStreamNumber(9);
		// forwarded whatever the state
		assertEquals(1, ((PlayListChangeControl) player.getControl("org.bluray.media.PlayListChangeControl"))
			.getCurrentPlayList().getPlayListId());
		assertEquals(new Dimension(1920, 1080), ((VideoPresentationControl) player
			.getControl("org.dvb.media.VideoPresentationControl")).getInputVideoSize());

		// Once prefetched, the player is active and the same call now reaches the decoder.
		player.prefetch();
		events.await(PrefetchCompleteEvent.class);
		try
		{
			// Playlist 1 has only 3 audio streams, so stream 9 is refused with
			// StreamNotAvailableException.
			audio.selectStreamNumber(9);
			fail("stream 9 of an active player");
		}
		catch (StreamNotAvailableException expected)
		{
		}
		player.close();
	}
}
