package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to PiPStatusNativeEvents.
 */
public class PiPStatusListenerManagerFactory implements ListenerAdapter
{
	private static PiPStatusListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private PiPStatusListenerManagerFactory()
	{
	}

	public static synchronized PiPStatusListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PiPStatusListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((PiPStatusNativeEventListener) listener).piPStatusChange((PiPStatusNativeEvent) event);
	}
}
