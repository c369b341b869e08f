package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to GainDBChangeNativeEvents.
 */
public class GainDBChangeListenerManagerFactory implements ListenerAdapter
{
	private static GainDBChangeListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private GainDBChangeListenerManagerFactory()
	{
	}

	public static synchronized GainDBChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new GainDBChangeListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((GainDBChangeNativeEventListener) listener).gainDBChange((GainDBChangeNativeEvent) event);
	}
}
