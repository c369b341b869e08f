/*
 * A singleton, made on first use, whose inherited listener manager carries mute events for the
 * movie's audio streams and delivers each one through muteChange.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to MuteChangeNativeEvents.
 */
public class MuteChangeListenerManagerFactory extends NativeListenerManagerFactory
{
	private static MuteChangeListenerManagerFactory instance = null;

	private MuteChangeListenerManagerFactory()
	{
	}

	/**
	 * Synchronized so that concurrent first callers cannot make two factories, each with its own
	 * listener manager.
	 */
	public static synchronized MuteChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new MuteChangeListenerManagerFactory();
		}
		return instance;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((MuteChangeNativeEventListener) listener).muteChange((MuteChangeNativeEvent) event);
	}
}
