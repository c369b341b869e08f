/*
 * Tests the media-time event control of a playing playlist player. Each test starts playlist 1
 * fresh, fetches its MediaTimeEventControl and registers this test instance as the listener. The
 * test thread then waits on the shared events list until the listener call appends to it and wakes
 * the waiter. The listener and the wait both synchronize on the test instance, so an event
 * recorded on the player's thread is seen by the waiting test thread.
 */
package com.philips.bluray.media.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.media.player.TestPlayer;

import java.util.ArrayList;
import java.util.List;

import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;

import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MediaTimeEventControlImplTest implements MediaTimeEventListener
{
	/**
	 * Filled only by receiveMediaTimeEvent and read under the same instance lock; JUnit makes a
	 * new instance for each test, so every test starts with it empty.
	 */
	private final List events = new ArrayList();

	private Player player;

	private MediaTimeEventControl control;

	@BeforeClass
	public static void startPlatform() throws Exception
	{
		TestPlayer.startPlatform();
	}

	@Before
	public void play() throws Exception
	{
		player = TestPlayer.play("bd://1.PLAYLIST:00001");
		control = (MediaTimeEventControl) player.getControl("org.davic.media.MediaTimeEventControl");
	}

	@After
	public void close()
	{
		player.close();
	}

	public synchronized void receiveMediaTimeEvent(MediaTimeEvent event)
	{
		events.add(event);
		notifyAll();
	}

	private synchronized void waitForEvents(long millis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (events.isEmpty() && System.currentTimeMillis() < end)
		{
			// The floor of 1 ms matters: if the deadline has just passed, end minus now can be 0,
			// and wait(0) would block until notified instead of timing out.
			wait(Math.max(1, end - System.currentTimeMillis()));
		}
	}

	@Test
	public void anXletIsToldWhenPlaybackPassesAMediaTime() throws Exception
	{
		// The target lies 300 ms ahead of the current media time, in nanoseconds.
		long at = player.getMediaNanoseconds() + 300000000L;
		control.notifyWhen(this, at, 7);
		waitForEvents(3000);
		assertEquals(1, events.size());
		MediaTimeEvent event = (MediaTimeEvent) events.get(0);
		// The reported time is the target cut to whole milliseconds: a target of 1234567890 ns is
		// expected back as 1234000000 ns.
		assertEquals(at / 1000000 * 1000000, event.getEventTime());
		assertEquals(7, event.getEventId());
		assertTrue(player.getMediaNanoseconds() >= at);
	}

	@Test
	public void aPlayerPlayedAgainIsToldWhileAnotherPlayerHasItsControl() throws Exception
	{
		// The second player is only created over playlist 2, never started; the first player is
		// deallocated and started again while it exists, and its control must still report.
		Player other = Manager.createPlayer(new MediaLocator("bd://1.PLAYLIST:00002"));
		player.stop();
		player.deallocate();
		TestPlayer.start(player);
		control.notifyWhen(this, player.getMediaNanoseconds() + 300000000L, 9);
		waitForEvents(3000);
		assertEquals(1, events.size());
		other.close();
	}

	@Test
	public void notAtAnotherRate() throws Exception
	{
		player.setRate(2.0f);
		control.notifyWhen(this, player.getMediaNanoseconds() + 200000000L, 8);
		// At rate 2 the target 200 ms ahead would pass after about 100 ms of wall time, so 600 ms
		// with no event shows that the control reports nothing when the rate is not 1.
		waitForEvents(600);
		assertEquals(0, events.size());
	}
}
