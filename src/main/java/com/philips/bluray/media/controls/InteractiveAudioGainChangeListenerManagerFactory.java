package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to InteractiveAudioGainChangeNativeEvents.
 */
public class InteractiveAudioGainChangeListenerManagerFactory implements ListenerAdapter
{
	private static InteractiveAudioGainChangeListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private InteractiveAudioGainChangeListenerManagerFactory()
	{
	}

	public static synchronized InteractiveAudioGainChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new InteractiveAudioGainChangeListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((InteractiveAudioGainChangeNativeEventListener) listener).interactiveAudioGainChange((InteractiveAudioGainChangeNativeEvent) event);
	}
}
