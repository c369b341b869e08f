/*
 * Exercises the DVB media select control of a playing playlist as an unsigned xlet would use it.
 * It covers selecting the whole playlist, select, add, replace and remove of single stream
 * locators, the events listeners receive, player-side changes arriving as native events, and
 * refused or failed selections. Each test gets a fresh player in play with the test registered as
 * listener, and close ends it afterwards; events collects every MediaSelectEvent in order.
 */
package com.philips.bluray.media.controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.media.player.TestPlayer;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.security.BDJPolicy;
import com.philips.util.nativeevents.NativeEventHandler;
import com.philips.util.nativeevents.NativeEventManager;

import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.media.Player;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectFailedEvent;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectSucceededEvent;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.dvb.application.AppID;
import org.dvb.media.DVBMediaSelectControl;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

@SuppressWarnings("removal")
public class DVBMediaSelectControlImplTest implements MediaSelectListener
{
	/** the code of an unsigned xlet, under the platform's policy */
	private static AccessControlContext xlet;

	private final List events = new ArrayList();

	private Player player;

	private DVBMediaSelectControl control;

	@BeforeClass
	public static void startPlatform() throws Exception
	{
		// Installs the BD-J policy and builds a protection domain with no code location and no
		// certificates. Its class loader belongs to application 1/1, so code run in this context
		// is checked as an unsigned xlet's would be.
		TestPlayer.startPlatform();
		BDJPolicy.init();
		BDJClassLoader loader = new BDJClassLoader(new URL[0], new AppContext(new AppID(1, 1), "00000"));
		xlet = new AccessControlContext(new ProtectionDomain[] {
			new ProtectionDomain(new CodeSource(null, (Certificate[]) null), null, loader, null) });
	}

	@Before
	public void play() throws Exception
	{
		player = TestPlayer.play("bd://1.PLAYLIST:00001");
		control = (DVBMediaSelectControl) player.getControl("org.dvb.media.DVBMediaSelectControl");
		control.addMediaSelectListener(this);
	}

	@After
	public void close()
	{
		player.close();
	}

	public void selectionComplete(MediaSelectEvent event)
	{
		events.add(event);
	}

	private static BDLocator item(String tag) throws Exception
	{
		// For example, tag A1:3 gives stream A1:3 of play item 0 in playlist 1.
		return new BDLocator("bd://1.PLAYLIST:00001.ITEM:0." + tag);
	}

	/**
	 * Checks the last event and the selection read back.
	 */
	private void assertSelected(Class eventClass, Locator selected, String... tags)
	{
		// Only the latest event's first locator is compared; each selected locator's first
		// component tag is read back in order, and its playlist must be 1.
		MediaSelectEvent last = (MediaSelectEvent) events.get(events.size() - 1);
		assertTrue(last.toString(), eventClass.isInstance(last));
		assertEquals(selected.toExternalForm(), last.getSelection()[0].toExternalForm());
		Locator[] now = control.getCurrentSelection();
		String[] read = new String[now.length];
		for (int i = 0; i < now.length; i++)
		{
			read[i] = ((BDLocator) now[i]).getComponentTags()[0];
			assertEquals(1, ((BDLocator) now[i]).getPlayListId());
		}
		assertArrayEquals(tags, read);
	}

	@Test
	public void anXletReadsAndChangesTheStreamSelection() throws Exception
	{
		// Runs the whole sequence inside the xlet's access control context, so any permission
		// check the control makes sees unsigned code.
		AccessController.doPrivileged((PrivilegedExceptionAction) () -> readAndChangeTheStreamSelection(), xlet);
	}

	private Object readAndChangeTheStreamSelection() throws Exception
	{
		// at start: the video and the first audio stream
		assertEquals(2, control.getCurrentSelection().length);
		BDLocator playList = new BDLocator("bd://1.PLAYLIST:00001");
		control.selectServiceMediaComponents(playList);
		// Selecting the playlist itself turns on all its streams: video, two audio slots and the P
		// stream, and the playlist locator is the event's selection.
		assertSelected(MediaSelectSucceededEvent.class, playList, "V1:1", "A1:1", "A2:1", "P:1");

		// select replaces the whole selection with A1:3, add puts A2:1 beside it, replace swaps
		// A1:3 for A1:2 in the same slot, and remove drops A2:1 while its event still names A2:1.
		control.select(item("A1:3"));
		assertSelected(MediaSelectSucceededEvent.class, item("A1:3"), "A1:3");
		control.add(item("A2:1"));
		assertSelected(MediaSelectSucceededEvent.class, item("A2:1"), "A1:3", "A2:1");
		control.replace(item("A1:3"), item("A1:2"));
		assertSelected(MediaSelectSucceededEvent.class, item("A1:2"), "A1:2", "A2:1");
		control.remove(item("A2:1"));
		assertSelected(MediaSelectSucceededEvent.class, item("A2:1"), "A1:2");
		control.select(new Locator[] { item("V1:1"), item("A1:3") });
		assertSelected(MediaSelectSucceededEvent.class, item("V1:1"), "V1:1", "A1:3");
		control.remove(item("V1:1"));
		assertSelected(MediaSelectSucceededEvent.class, item("V1:1"), "A1:3");
		// One event per successful call, seven in all, so no call sent a second event.
		assertEquals(7, events.size());
		return null;
	}

	@Test
	public void anXletWithoutListenersSelectsThePlayListsStreams() throws Exception
	{
		control.removeMediaSelectListener(this);
		control.selectServiceMediaComponents(new BDLocator("bd://1.PLAYLIST:00001"));
		// Without a listener the selection still takes effect: all four streams.
		assertEquals(4, control.getCurrentSelection().length);
	}

	@Test
	public void theListenersHearThePlayersChangesAfterASelection() throws Exception
	{
		control.select(item("A1:3"));
		// The native event stands for the player reporting its change; the listener now holds two
		// events, and A1:3 alone is still selected.
		NativeEventHandler.handleEvent(new MediaSelectNativeEvent(2, true));
		assertEquals(2, events.size());
		assertSelected(MediaSelectSucceededEvent.class, item("A1:3"), "A1:3");
		// an add that changes only the number of a stream already on
		control.add(item("A1:2"));
		NativeEventHandler.handleEvent(new MediaSelectNativeEvent(2, true));
		assertEquals(4, events.size());
		assertSelected(MediaSelectSucceededEvent.class, item("A1:2"), "A1:2");
	}

	@Test
	public void wrongSelectionsAreRefused() throws Exception
	{
		try
		{
			// Another playlist, two tags in one locator and removing a stream not selected each
			// give InvalidServiceComponentException; an empty array gives
			// IllegalArgumentException. None of them sends an event.
			control.select(new BDLocator("bd://1.PLAYLIST:00002.ITEM:0.A1:1"));
			fail("another playlist");
		}
		catch (InvalidServiceComponentException expected)
		{
		}
		try
		{
			control.add(item("A1:2&P:1"));
			fail("two stream tags");
		}
		catch (InvalidServiceComponentException expected)
		{
		}
		try
		{
			control.remove(item("A1:2"));
			fail("a stream not selected");
		}
		catch (InvalidServiceComponentException expected)
		{
		}
		try
		{
			control.select(new Locator[0]);
			fail("no locator");
		}
		catch (IllegalArgumentException expected)
		{
		}
		assertEquals(0, events.size());

		// the player's confirmation does not come: the selection fails after the wait
		NativeEventManager.getInstance().stop();
		control.add(item("A2:1"));
		NativeEventManager.getInstance().start();
		assertEquals(1, events.size());
		assertTrue(events.get(0) instanceof MediaSelectFailedEvent);

		// a stream the play item lacks: the selection fails, the register keeps its number
		int audio = RegisterAccess.getInstance().getPSR(1);
		control.select(item("A1:4"));
		assertEquals(2, events.size());
		assertTrue(events.get(1) instanceof MediaSelectFailedEvent);
		assertEquals(audio, RegisterAccess.getInstance().getPSR(1));

		// Once the player is stopped, the control throws InsufficientResourcesException instead of
		// sending an event.
		player.stop();
		try
		{
			control.select(item("A1:2"));
			fail("a player not started");
		}
		catch (InsufficientResourcesException expected)
		{
		}
	}
}
