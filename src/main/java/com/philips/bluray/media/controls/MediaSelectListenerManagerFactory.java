/*
 * A singleton, made on first use, whose inherited listener manager carries stream on/off events
 * and delivers each one through mediaChange.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to MediaSelectNativeEvents.
 */
public class MediaSelectListenerManagerFactory extends NativeListenerManagerFactory
{
	private static MediaSelectListenerManagerFactory instance = null;

	private MediaSelectListenerManagerFactory()
	{
	}

	/**
	 * The first call makes the instance and every later call returns it, so all stream events and
	 * their listeners meet in one manager.
	 */
	public static synchronized MediaSelectListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new MediaSelectListenerManagerFactory();
		}
		return instance;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((MediaSelectNativeEventListener) listener).mediaChange((MediaSelectNativeEvent) event);
	}
}
