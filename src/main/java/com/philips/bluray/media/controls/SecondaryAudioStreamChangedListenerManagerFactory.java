/*
 * A singleton, made on first use, whose inherited listener manager carries events saying the
 * player changed the secondary audio stream itself, and delivers each one through
 * secondaryAudioStreamChanged.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to SecondaryAudioStreamChangedNativeEvents.
 */
public class SecondaryAudioStreamChangedListenerManagerFactory extends NativeListenerManagerFactory
{
	private static SecondaryAudioStreamChangedListenerManagerFactory instance = null;

	private SecondaryAudioStreamChangedListenerManagerFactory()
	{
	}

	/**
	 * Synchronized, so concurrent first callers get the same instance and never two separate
	 * listener managers.
	 */
	public static synchronized SecondaryAudioStreamChangedListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new SecondaryAudioStreamChangedListenerManagerFactory();
		}
		return instance;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((SecondaryAudioStreamChangedNativeEventListener) listener).secondaryAudioStreamChanged((SecondaryAudioStreamChangedNativeEvent) event);
	}
}
