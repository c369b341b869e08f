package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to InteractiveMuteChangeNativeEvents.
 */
public class InteractiveMuteChangeListenerManagerFactory implements ListenerAdapter
{
	private static InteractiveMuteChangeListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private InteractiveMuteChangeListenerManagerFactory()
	{
	}

	public static synchronized InteractiveMuteChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new InteractiveMuteChangeListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((InteractiveMuteChangeNativeEventListener) listener).interactiveMuteChange((InteractiveMuteChangeNativeEvent) event);
	}
}
