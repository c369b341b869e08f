package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to SecondaryAudioStreamChangedNativeEvents.
 */
public class SecondaryAudioStreamChangedListenerManagerFactory implements ListenerAdapter
{
	private static SecondaryAudioStreamChangedListenerManagerFactory instance = null;

	private final ListenerManager listenerManager = new PlainListenerManager(this);

	private SecondaryAudioStreamChangedListenerManagerFactory()
	{
	}

	public static synchronized SecondaryAudioStreamChangedListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new SecondaryAudioStreamChangedListenerManagerFactory();
		}
		return instance;
	}

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((SecondaryAudioStreamChangedNativeEventListener) listener).secondaryAudioStreamChanged((SecondaryAudioStreamChangedNativeEvent) event);
	}
}
