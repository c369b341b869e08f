package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to InteractiveAudioPanningChangeNativeEvents.
 */
public class InteractiveAudioPanningChangeListenerManagerFactory implements ListenerAdapter
{
	private static InteractiveAudioPanningChangeListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private InteractiveAudioPanningChangeListenerManagerFactory()
	{
	}

	public static synchronized InteractiveAudioPanningChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new InteractiveAudioPanningChangeListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((InteractiveAudioPanningChangeNativeEventListener) listener).panningChange((InteractiveAudioPanningChangeNativeEvent) event);
	}
}
