/*
 * A singleton, made on first use, whose inherited listener manager carries events saying the
 * player changed the primary audio stream itself, and delivers each one through
 * primaryAudioStreamChanged.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to PrimaryAudioStreamChangedNativeEvents.
 */
public class PrimaryAudioStreamChangedListenerManagerFactory extends NativeListenerManagerFactory
{
	private static PrimaryAudioStreamChangedListenerManagerFactory instance = null;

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

	/**
	 * The casts throw ClassCastException if a listener or event of another kind is added to or
	 * posted on this manager.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((PrimaryAudioStreamChangedNativeEventListener) listener).primaryAudioStreamChanged((PrimaryAudioStreamChangedNativeEvent) event);
	}
}
