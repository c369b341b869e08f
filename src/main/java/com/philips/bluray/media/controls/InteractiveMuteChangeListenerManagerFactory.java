/*
 * A singleton, made on first use, whose inherited listener manager carries sound-player mute
 * events; it serves as that manager's adapter and delivers each event through
 * interactiveMuteChange.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to InteractiveMuteChangeNativeEvents.
 */
public class InteractiveMuteChangeListenerManagerFactory extends NativeListenerManagerFactory
{
	private static InteractiveMuteChangeListenerManagerFactory instance = null;

	private InteractiveMuteChangeListenerManagerFactory()
	{
	}

	/**
	 * Synchronized, so concurrent first calls still make only one instance and therefore one
	 * listener manager.
	 */
	public static synchronized InteractiveMuteChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new InteractiveMuteChangeListenerManagerFactory();
		}
		return instance;
	}

	public void transmitEvent(EventListener listener, EventObject event)
	{
		((InteractiveMuteChangeNativeEventListener) listener).interactiveMuteChange((InteractiveMuteChangeNativeEvent) event);
	}
}
