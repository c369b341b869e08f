/*
 * A lazily made singleton holding the listener manager for interactive audio gain events; it
 * delivers each event by casting both the listener and the event.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to InteractiveAudioGainChangeNativeEvents.
 */
public class InteractiveAudioGainChangeListenerManagerFactory extends NativeListenerManagerFactory
{
	private static InteractiveAudioGainChangeListenerManagerFactory instance = null;

	private InteractiveAudioGainChangeListenerManagerFactory()
	{
	}

	/**
	 * The lock makes concurrent first calls share one instance, and so one listener manager.
	 */
	public static synchronized InteractiveAudioGainChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new InteractiveAudioGainChangeListenerManagerFactory();
		}
		return instance;
	}

	/**
	 * A listener or event of another type ends in a ClassCastException.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((InteractiveAudioGainChangeNativeEventListener) listener).interactiveAudioGainChange((InteractiveAudioGainChangeNativeEvent) event);
	}
}
