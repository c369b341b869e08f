/*
 * Tests the players of interactive sounds: a sound from the disc's sound file, one from a disc
 * JAR, and one from bytes in memory. It checks their registration with the interactive audio
 * player manager, their durations and channel counts, end of media, stop times, setting the media
 * time, and the refusal of sources that are not sounds. The platform and the six disc sounds are
 * set up once for all tests.
 */
package com.philips.bluray.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.philips.bluray.media.content.audio.pcm.Handler;
import com.philips.bluray.media.content.audio.pcm.SoundDataSource;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.InteractiveAudioGainControlImpl;
import com.philips.bluray.media.player.content.AudioPcmHandler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.ti.TestDisc;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.media.Controller;
import javax.media.EndOfMediaEvent;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundPlayerTest
{
	private static File disc;

	/**
	 * Sounds 0 to 4: mono, 0.1 s; sound 5: stereo, 0.5 s.
	 */
	@BeforeClass
	public static void startPlatform() throws Exception
	{
		disc = TestPlayer.startPlatform();
		// The arguments are pairs of channel count and sample count. From the Javadoc, 4800 mono
		// samples last 0.1 s, that is 48000 samples a second, and 24000 stereo samples last 0.5 s.
		TestDisc.writeSounds(disc, 1, 4800, 1, 4800, 1, 4800, 1, 4800, 1, 4800, 2, 24000);
	}

	private static List players()
	{
		// A snapshot of the manager's players, turned into a list for contains checks.
		return Arrays.asList(PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager().getPlayers());
	}

	private static long since(long start)
	{
		return System.currentTimeMillis() - start;
	}

	@Test
	public void anXletPlaysASoundOfTheDisc() throws Exception
	{
		Player player = Manager.createPlayer(new MediaLocator("bd://SOUND:05"));
		TestPlayer events = new TestPlayer();
		player.addControllerListener(events);
		// The player is registered with the manager as soon as it is created, before realize.
		assertTrue(players().contains(player));
		player.realize();
		events.await(RealizeCompleteEvent.class);
		assertEquals(0.5, player.getDuration().getSeconds(), 0.001);
		assertTrue(((AudioPcmHandler) player).isStereo());
		// The gain control handed out is a dynamic proxy; its invocation handler wraps the real
		// control, which must be the interactive-audio one.
		assertTrue(((ControlProxy) Proxy.getInvocationHandler(player.getGainControl())).getControl()
			instanceof InteractiveAudioGainControlImpl);
		long start = System.currentTimeMillis();
		player.start();
		events.await(StartEvent.class);
		assertEquals(Controller.Started, player.getState());
		events.await(EndOfMediaEvent.class);
		// For the 0.5 s sound the lower bound of 450 ms leaves 50 ms of slack for timer
		// granularity.
		assertTrue(since(start) + " ms", since(start) >= 450);
		// Starting a realized player prefetches it first, so a PrefetchCompleteEvent comes before
		// the StartEvent.
		assertEquals(Arrays.asList("RealizeCompleteEvent", "PrefetchCompleteEvent", "StartEvent", "EndOfMediaEvent"),
			events.names());
		assertEquals(Controller.Prefetched, player.getState());
		assertEquals(0.5, player.getMediaTime().getSeconds(), 0.001);

		// a stop time, reached from the media time set; stopping
		player.setMediaTime(new Time(0.2));
		player.setStopTime(new Time(0.35));
		start = System.currentTimeMillis();
		player.start();
		events.await(StopAtTimeEvent.class);
		// Playing from 0.2 s to the stop time at 0.35 s takes 150 ms, so at least 100 ms must
		// pass. The media time may overshoot the stop time by up to 0.05 s.
		assertTrue(since(start) + " ms", since(start) >= 100);
		assertEquals(0.35, player.getMediaTime().getSeconds(), 0.05);
		player.setMediaTime(new Time(0));
		player.start();
		Thread.sleep(100);
		player.stop();
		events.await(StopByRequestEvent.class);
		double stoppedAt = player.getMediaTime().getSeconds();
		// The player is stopped after about 100 ms of play from 0, so the media time must be at
		// least 0.05 s and short of the 0.5 s end.
		assertTrue(stoppedAt + " s", stoppedAt >= 0.05 && stoppedAt < 0.5);

		player.close();
		// Closing unregisters the player from the manager.
		assertFalse(players().contains(player));
	}

	@Test
	public void wrongSourcesAreRefused() throws Exception
	{
		DataSource playList = Manager.createDataSource(new MediaLocator("bd://1.PLAYLIST:00001"));
		Handler handler = new Handler();
		try
		{
			// A playlist source has another content type, so the pcm handler refuses it with this
			// exact message.
			handler.setSource(playList);
			fail("a playlist");
		}
		catch (IncompatibleSourceException expected)
		{
			assertEquals("contenttype not \"audio/pcm\"", expected.getMessage());
		}
		try
		{
			// The gain control can only be asked for once the handler is realized.
			handler.getGainControl();
			fail("not realized");
		}
		catch (NotRealizedError expected)
		{
		}
		handler.close();

		// a sound source whose locator is a playlist's
		DataSource sound = new com.philips.bluray.media.protocol.bd.DataSource()
		{
			public String getContentType()
			{
				return SoundDataSource.CONTENT_TYPE;
			}
		};
		sound.setLocator(new MediaLocator("bd://1.PLAYLIST:00001"));
		try
		{
			Manager.createPlayer(sound);
			fail("a playlist");
		}
		catch (NoPlayerException expected)
		{
		}
	}

	@Test
	public void soundsOfADiscJarAndInMemoryPlay() throws Exception
	{
		// Writes the JAR file 00007 with one sound entry, so the bd JAR locator below can resolve
		// it.
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(disc, "BDMV/JAR/00007.jar")));
		jar.putNextEntry(new JarEntry("sounds/beep.bdmv"));
		// 9600 stereo samples at 48000 a second give 0.2 s, the duration checked for the first
		// player.
		jar.write(TestDisc.sounds(2, 9600));
		jar.close();
		Player fromJar = Manager.createPlayer(new MediaLocator("bd://JAR:00007/sounds/beep.bdmv"));
		Handler inMemory = new Handler();
		// 2400 mono samples give 0.05 s, the duration checked for the in-memory player.
		inMemory.setSource(new SoundDataSource(TestDisc.sounds(1, 2400)));
		Player[] players = { fromJar, inMemory };
		for (int i = 0; i < players.length; i++)
		{
			TestPlayer events = new TestPlayer();
			players[i].addControllerListener(events);
			// Start is called straight from Unrealized, so each player must realize and prefetch
			// on its own.
			players[i].start();
			events.await(EndOfMediaEvent.class);
			assertEquals(i == 0 ? 0.2 : 0.05, players[i].getDuration().getSeconds(), 0.001);
			assertEquals(i == 0, ((AudioPcmHandler) players[i]).isStereo());
			players[i].close();
		}
		// The in-memory handler, played and closed, hands out no gain control.
		assertNull(inMemory.getGainControl());
	}
}
