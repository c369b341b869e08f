/*
 * A singleton, made on first use, whose inherited listener manager carries media-time events and
 * delivers each one through receiveMediaTimeEvent.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to MediaTimeNativeEvents.
 */
public class MediaTimeListenerManagerFactory extends NativeListenerManagerFactory
{
	private static MediaTimeListenerManagerFactory instance = null;

	private MediaTimeListenerManagerFactory()
	{
	}

	public static synchronized MediaTimeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new MediaTimeListenerManagerFactory();
		}
		return instance;
	}

	/**
	 * The casts throw ClassCastException if a listener or event of any other kind is given to this
	 * manager.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((MediaTimeNativeEventListener) listener).receiveMediaTimeEvent((MediaTimeNativeEvent) event);
	}
}
