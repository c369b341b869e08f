package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to MediaSelectNativeEvents.
 */
public class MediaSelectListenerManagerFactory implements ListenerAdapter
{
	private static MediaSelectListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private MediaSelectListenerManagerFactory()
	{
	}

	public static synchronized MediaSelectListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new MediaSelectListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((MediaSelectNativeEventListener) listener).mediaChange((MediaSelectNativeEvent) event);
	}
}
