/*
 * Checks the gain, mute and panning controls of the movie player and of sound players. Values an
 * xlet sets reach the device through GainControlAuxiliaryImpl, and listeners hear each change.
 * Native events update only the control of their own stream or player, and out-of-range requests
 * change nothing. The overall gain is added to each stream's gain on the device. Each test plays
 * playlist 1 fresh and closes it afterwards, and events collects gain and panning events alike.
 */
package com.philips.bluray.media.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.media.player.TestPlayer;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.ti.TestDisc;
import com.philips.util.nativeevents.NativeEventHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.media.Player;

import org.bluray.media.OverallGainControl;
import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GainControlImplTest implements GainChangeListener, PanningChangeListener
{
	private final List events = new ArrayList();

	private Player player;

	private GainControl primary;

	private OverallGainControl overall;

	/**
	 * Sound 0 is mono, sound 1 stereo.
	 */
	@BeforeClass
	public static void startPlatform() throws Exception
	{
		TestDisc.writeSounds(TestPlayer.startPlatform(), 1, 4800, 2, 4800);
	}

	@Before
	public void play() throws Exception
	{
		player = TestPlayer.play("bd://1.PLAYLIST:00001");
		primary = (GainControl) player.getControl("org.bluray.media.PrimaryGainControl");
		overall = (OverallGainControl) player.getControl("org.bluray.media.OverallGainControl");
	}

	@After
	public void close()
	{
		player.close();
	}

	public void gainChange(GainChangeEvent event)
	{
		events.add(event);
	}

	public void panningChange(PanningChangeEvent event)
	{
		events.add(event);
	}

	/**
	 * @return the gain control behind the control the player hands out
	 */
	static GenericControl impl(Object control)
	{
		// Controls are handed out as dynamic proxies; the ControlProxy invocation handler gives
		// the object behind them, which the tests cast to read device state.
		return ((ControlProxy) Proxy.getInvocationHandler(control)).getControl();
	}

	private GainChangeEvent gainEvent(int i)
	{
		return (GainChangeEvent) events.get(i);
	}

	@Test
	public void anXletSetsTheMovieAudioGainAndMute()
	{
		String[] names = { "org.bluray.media.PrimaryGainControl", "org.bluray.media.SecondaryGainControl" };
		// Type indexes names as type - 2 and is also the stream number the device getters take: 2
		// for the primary, 3 for the secondary.
		for (int type = 2; type <= 3; type++)
		{
			GainControl g = (GainControl) player.getControl(names[type - 2]);
			GainControlAuxiliaryImpl device = (GainControlAuxiliaryImpl) impl(g);
			events.clear();
			g.addGainChangeListener(this);
			assertEquals(-6f, g.setDB(-6f), 0);
			assertEquals(-6f, device.nativeGetGainDB(type), 0);
			// Decibels to level: 10^(-6/20) is about 0.501; level 0.5 back to decibels is
			// 20·log10(0.5), about -6.02, and the device holds the same.
			assertEquals(0.501f, g.getLevel(), 0.001);
			assertEquals(0.5f, g.setLevel(0.5f), 0.001);
			assertEquals(-6.02f, g.getDB(), 0.001);
			assertEquals(-6.02f, device.nativeGetGainDB(type), 0.001);
			g.setMute(true);
			assertTrue(g.getMute());
			assertTrue(device.nativeGetMute(type));
			// setDB, setLevel and setMute each sent one event, three in all, in call order.
			assertEquals(3, events.size());
			assertEquals(-6f, gainEvent(0).getDB(), 0);
			assertEquals(0.5f, gainEvent(1).getLevel(), 0.001);
			assertTrue(gainEvent(2).getMute());

			// Restores unmuted 0 dB and drops the listener, so the next stream type starts from
			// the same state.
			g.setMute(false);
			g.setDB(0f);
			g.removeGainChangeListener(this);
		}
	}

	@Test
	public void gainRules() throws Exception
	{
		// the last listener goes: setDB still hears the player's confirmation
		primary.addGainChangeListener(this);
		primary.removeGainChangeListener(this);
		// Even with no listener left, setDB returns the new value.
		assertEquals(-4f, primary.setDB(-4f), 0);
		// above 0 dB, a level above 1
		assertEquals(-4f, primary.setDB(3f), 0);
		assertEquals(-1f, primary.setLevel(1.5f), 0);
		// with the overall offset, 0 dB is too loud: the level stays
		overall.setDB(2f);
		float level = primary.getLevel();
		assertEquals(level, primary.setLevel(1f), 0);
		assertEquals(-4f, primary.getDB(), 0);
		overall.setDB(0f);

		// an inactive player changes nothing
		GainControlAuxiliaryImpl device = (GainControlAuxiliaryImpl) impl(primary);
		// Stopped and deallocated, the player ignores setDB and setMute, so the device keeps -4 dB
		// and stays unmuted.
		player.stop();
		player.deallocate();
		primary.setDB(-20f);
		primary.setMute(true);
		assertEquals(-4f, device.nativeGetGainDB(2), 0);
		assertFalse(device.nativeGetMute(2));
		// a listener added and removed then is gone when the player plays again
		primary.addGainChangeListener(this);
		primary.removeGainChangeListener(this);
		TestPlayer.start(player);
		primary.setDB(-6f);
		assertEquals(0, events.size());
	}

	@Test
	public void anXletSetsTheOverallGainAndMute()
	{
		GainControl secondary = (GainControl) player.getControl("org.bluray.media.SecondaryGainControl");
		GainControlAuxiliaryImpl device = (GainControlAuxiliaryImpl) impl(primary);
		primary.setDB(-6f);
		overall.addGainChangeListener(this);
		// Overall -3 dB adds to each stream on the device: primary -6 - 3 = -9, secondary its own
		// gain - 3, while primary.getDB still reports -6. The overall level of -3 dB is
		// 10^(-3/20), about 0.708.
		assertEquals(-3f, overall.setDB(-3f), 0);
		assertEquals(-9f, device.nativeGetGainDB(2), 0.001);
		assertEquals(secondary.getDB() - 3f, device.nativeGetGainDB(3), 0.001);
		assertEquals(-6f, primary.getDB(), 0.001);
		assertEquals(0.708f, overall.getLevel(), 0.001);
		overall.setMute(true);
		// Overall mute mutes both device streams and shows on the primary control too.
		assertTrue(device.nativeGetMute(2) && device.nativeGetMute(3) && primary.getMute());
		assertEquals(2, events.size());
		// Events from the overall control name it as their source, and the setDB and setMute calls
		// gave two in all.
		assertSame(overall, gainEvent(0).getSourceGainControl());
		assertEquals(-3f, gainEvent(0).getDB(), 0);
		assertTrue(gainEvent(1).getMute());

		overall.setMute(false);
		overall.setDB(0f);
		overall.removeGainChangeListener(this);
		primary.setDB(0f);
	}

	@Test
	public void anXletPansTheMovieAudio()
	{
		PanningControl pc = (PanningControl) player.getControl("org.bluray.media.PanningControl");
		pc.setPosition(0f, 0f);
		// Set before the listener is added, so this change sends no event.
		pc.setLeftRight(-0.5f);
		assertEquals(-0.5f, pc.getLeftRight(), 0);
		pc.addPanningChangeListener(this);
		pc.setFrontRear(0.25f);
		pc.setPosition(0.75f, -1f);
		assertEquals(0.75f, pc.getLeftRight(), 0);
		assertEquals(-1f, pc.getFrontRear(), 0);
		// out of range
		pc.setLeftRight(1.5f);
		pc.setPosition(0f, -2f);
		assertEquals(0.75f, pc.getLeftRight(), 0);
		assertEquals(2, events.size());
		PanningChangeEvent first = (PanningChangeEvent) events.get(0);
		assertEquals(-0.5f, first.getLeftRight(), 0);
		assertEquals(0.25f, first.getFrontRear(), 0);
		assertEquals(0.75f, ((PanningChangeEvent) events.get(1)).getLeftRight(), 0);
		pc.removePanningChangeListener(this);
		// panned while nobody listens: the next listener reads the new position
		pc.setLeftRight(-0.25f);
		pc.addPanningChangeListener(this);
		assertEquals(-0.25f, pc.getLeftRight(), 0);
		pc.removePanningChangeListener(this);
	}

	@Test
	public void theXletHearsTheChangesThePlayerMakes()
	{
		primary.addGainChangeListener(this);
		overall.setDB(-3f);
		events.clear();
		// The player puts stream 2 at -12 dB on the device; with the overall gain at -3 dB, the
		// primary control reports -12 - (-3) = -9 dB.
		NativeEventHandler.handleEvent(new GainDBChangeNativeEvent(2, -12f));
		assertEquals(1, events.size());
		assertEquals(-9f, gainEvent(0).getDB(), 0);
		assertEquals(-9f, primary.getDB(), 0);
		// another stream's
		NativeEventHandler.handleEvent(new GainDBChangeNativeEvent(3, -20f));
		NativeEventHandler.handleEvent(new MuteChangeNativeEvent(3, true));
		assertEquals(1, events.size());
		NativeEventHandler.handleEvent(new MuteChangeNativeEvent(2, true));
		assertTrue(gainEvent(1).getMute());
		assertTrue(primary.getMute());
		overall.setDB(0f);
		// At overall 0 dB, -20 dB on the device is level 10^(-20/20) = 0.1, both in the control
		// and in the last event.
		NativeEventHandler.handleEvent(new GainDBChangeNativeEvent(2, -20f));
		assertEquals(0.1f, primary.getLevel(), 0.001);
		assertEquals(0.1f, gainEvent(events.size() - 1).getLevel(), 0.001);

		primary.removeGainChangeListener(this);
	}

	@Test
	public void anXletSetsASoundPlayersGainAndMute() throws Exception
	{
		Player sound = TestPlayer.play("bd://SOUND:00");
		// The player id ties native interactive-audio events to this sound player; id + 1 stands
		// for any other player.
		int id = ((Handler) sound).getPlayerId();
		GainControl g = sound.getGainControl();
		assertEquals(0f, g.getDB(), 0);
		assertEquals(1f, g.getLevel(), 0);
		g.addGainChangeListener(this);
		// A sound player's own gain control sends its events, and they name that control as
		// source.
		assertEquals(-10f, g.setDB(-10f), 0);
		g.setMute(true);
		assertEquals(2, events.size());
		assertSame(g, gainEvent(0).getSourceGainControl());
		assertEquals(-10f, gainEvent(0).getDB(), 0);
		assertTrue(gainEvent(1).getMute());
		// another player's
		NativeEventHandler.handleEvent(new InteractiveAudioGainChangeNativeEvent(id + 1, -30f));
		NativeEventHandler.handleEvent(new InteractiveMuteChangeNativeEvent(id + 1, false));
		// Events for the other player leave both the event count and the gain unchanged.
		assertEquals(2, events.size());
		assertEquals(-10f, g.getDB(), 0);
		sound.close();
	}

	@Test
	public void anXletPansASound() throws Exception
	{
		// Sound 0 is mono and can be panned; sound 1 is stereo, and its panning calls are ignored.
		Player mono = TestPlayer.play("bd://SOUND:00");
		Player stereo = TestPlayer.play("bd://SOUND:01");
		PanningControl pc = (PanningControl) mono.getControl("org.bluray.media.PanningControl");
		pc.addPanningChangeListener(this);
		pc.setLeftRight(0.3f);
		pc.setFrontRear(-0.2f);
		pc.setPosition(0.5f, 0.25f);
		pc.setLeftRight(2f);
		// setLeftRight(2) is out of range and ignored, so setPosition's 0.5, 0.25 stands; the
		// three in-range calls gave three events.
		assertEquals(0.5f, pc.getLeftRight(), 0);
		assertEquals(0.25f, pc.getFrontRear(), 0);
		assertEquals(3, events.size());
		assertSame(pc, ((PanningChangeEvent) events.get(0)).getSource());
		assertEquals(-0.2f, ((PanningChangeEvent) events.get(1)).getFrontRear(), 0);
		// a stereo sound is not panned; another player's event
		PanningControl sp = (PanningControl) stereo.getControl("org.bluray.media.PanningControl");
		sp.setLeftRight(0.3f);
		assertEquals(0f, sp.getLeftRight(), 0);
		// A panning event carrying the stereo player's id reaches no listener of the mono control.
		NativeEventHandler.handleEvent(new InteractiveAudioPanningChangeNativeEvent(((Handler) stereo).getPlayerId(), 1f, 1f));
		assertEquals(3, events.size());
		// panned while nobody listens: the next listener reads the new position
		pc.removePanningChangeListener(this);
		pc.setLeftRight(-0.5f);
		pc.addPanningChangeListener(this);
		assertEquals(-0.5f, pc.getLeftRight(), 0);
		mono.close();
		stereo.close();
	}

	@Test
	public void aSoundPlayedAgainIsHeardWhileAnotherSoundPlays() throws Exception
	{
		Player other = TestPlayer.play("bd://SOUND:01");
		Player sound = TestPlayer.play("bd://SOUND:00");
		PanningControl pc = (PanningControl) sound.getControl("org.bluray.media.PanningControl");
		pc.addPanningChangeListener(this);
		// Stopping, deallocating and restarting the sound while the other sound keeps playing
		// leaves its panning control and listener working: one event.
		sound.stop();
		sound.deallocate();
		TestPlayer.start(sound);
		pc.setLeftRight(0.5f);
		assertEquals(1, events.size());
		sound.close();
		other.close();
	}
}
