/*
 * A lazily made singleton that delivers each native gain event to a listener by casting both and
 * calling gainDBChange.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to GainDBChangeNativeEvents.
 */
public class GainDBChangeListenerManagerFactory extends NativeListenerManagerFactory
{
	private static GainDBChangeListenerManagerFactory instance = null;

	private GainDBChangeListenerManagerFactory()
	{
	}

	/**
	 * The lock makes concurrent first calls share one instance.
	 */
	public static synchronized GainDBChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new GainDBChangeListenerManagerFactory();
		}
		return instance;
	}

	/**
	 * A listener or event of another type ends in a ClassCastException.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((GainDBChangeNativeEventListener) listener).gainDBChange((GainDBChangeNativeEvent) event);
	}
}
