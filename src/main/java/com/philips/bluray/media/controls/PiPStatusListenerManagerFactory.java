/*
 * A singleton, made on first use, whose inherited listener manager carries picture-in-picture
 * status events and delivers each one through piPStatusChange.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to PiPStatusNativeEvents.
 */
public class PiPStatusListenerManagerFactory extends NativeListenerManagerFactory
{
	private static PiPStatusListenerManagerFactory instance = null;

	private PiPStatusListenerManagerFactory()
	{
	}

	/**
	 * Synchronized lazy creation, so all status events and their listeners meet in one instance
	 * and its one manager.
	 */
	public static synchronized PiPStatusListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PiPStatusListenerManagerFactory();
		}
		return instance;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((PiPStatusNativeEventListener) listener).piPStatusChange((PiPStatusNativeEvent) event);
	}
}
