package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to MuteChangeNativeEvents.
 */
public class MuteChangeListenerManagerFactory implements ListenerAdapter
{
	private static MuteChangeListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private MuteChangeListenerManagerFactory()
	{
	}

	public static synchronized MuteChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new MuteChangeListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((MuteChangeNativeEventListener) listener).muteChange((MuteChangeNativeEvent) event);
	}
}
