package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to PrimaryAudioStreamChangedNativeEvents.
 */
public class PrimaryAudioStreamChangedListenerManagerFactory implements ListenerAdapter
{
	private static PrimaryAudioStreamChangedListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private PrimaryAudioStreamChangedListenerManagerFactory()
	{
	}

	public static synchronized PrimaryAudioStreamChangedListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PrimaryAudioStreamChangedListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((PrimaryAudioStreamChangedNativeEventListener) listener).primaryAudioStreamChanged((PrimaryAudioStreamChangedNativeEvent) event);
	}
}
