package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to MediaTimeNativeEvents.
 */
public class MediaTimeListenerManagerFactory implements ListenerAdapter
{
	private static MediaTimeListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private MediaTimeListenerManagerFactory()
	{
	}

	public static synchronized MediaTimeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new MediaTimeListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((MediaTimeNativeEventListener) listener).receiveMediaTimeEvent((MediaTimeNativeEvent) event);
	}
}
