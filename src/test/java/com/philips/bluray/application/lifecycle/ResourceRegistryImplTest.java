/*
 * Checks that the resource registry hands a registered object to its Disposer exactly once, even
 * when the same key is registered twice and destroy runs twice. It also checks that a media time
 * notification set up before destroy never arrives afterwards. The test class is itself the
 * Disposer and the media time listener, and each role collects what it receives into its own list.
 */
package com.philips.bluray.application.lifecycle;

import static org.junit.Assert.assertEquals;

import com.philips.bluray.media.player.TestPlayer;

import java.util.ArrayList;
import java.util.List;

import javax.media.Player;

import misc.bluray.jvmbi.Disposer;
import misc.bluray.jvmbi.ResourceRegistry;

import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.junit.Test;

public class ResourceRegistryImplTest implements Disposer, MediaTimeEventListener
{
	private final List disposed = new ArrayList();

	private final List events = new ArrayList();

	public void dispose(Object object)
	{
		disposed.add(object);
	}

	/**
	 * Synchronized because the event may arrive on another thread, and the test reads the list
	 * under the same lock.
	 */
	public synchronized void receiveMediaTimeEvent(MediaTimeEvent event)
	{
		events.add(event);
	}

	@Test
	public void registeredObjectsAreDisposedOfOnceAtTitleStop() throws Exception
	{
		TestPlayer.startPlatform();
		ResourceRegistryImpl registry = (ResourceRegistryImpl) ResourceRegistry.getInstance();
		Player player = TestPlayer.play("bd://1.PLAYLIST:00001");
		MediaTimeEventControl control = (MediaTimeEventControl) player.getControl("org.davic.media.MediaTimeEventControl");
		// Asks for an event 300 ms of media time from now, and the sleep below waits 600 ms, so
		// the event would have arrived had its registration outlived destroy.
		control.notifyWhen(this, player.getMediaNanoseconds() + 300000000L);
		registry.register("one", this);
		registry.register("one", this);

		// what the title stop does (SystemResource.dispose(BDJ_TITLE_STOP))
		registry.destroy();
		registry.destroy();
		assertEquals(1, disposed.size());
		// the media time registration went with it
		Thread.sleep(600);
		synchronized (this)
		{
			assertEquals(0, events.size());
		}
		player.close();
	}
}
