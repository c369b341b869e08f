package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to PanningChangeNativeEvents.
 */
public class PanningChangeListenerManagerFactory implements ListenerAdapter
{
	private static PanningChangeListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private PanningChangeListenerManagerFactory()
	{
	}

	public static synchronized PanningChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PanningChangeListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((PanningChangeNativeEventListener) listener).panningChange((PanningChangeNativeEvent) event);
	}
}
