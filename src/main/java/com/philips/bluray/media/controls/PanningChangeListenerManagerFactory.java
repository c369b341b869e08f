/*
 * A singleton, made on first use, whose inherited listener manager carries panning events for the
 * movie's audio and delivers each one through panningChange.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to PanningChangeNativeEvents.
 */
public class PanningChangeListenerManagerFactory extends NativeListenerManagerFactory
{
	private static PanningChangeListenerManagerFactory instance = null;

	private PanningChangeListenerManagerFactory()
	{
	}

	public static synchronized PanningChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new PanningChangeListenerManagerFactory();
		}
		return instance;
	}

	/**
	 * The method name matches InteractiveAudioPanningChangeNativeEventListener.panningChange, but
	 * the cast here is to the movie panning types, so the other kind fails with
	 * ClassCastException.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((PanningChangeNativeEventListener) listener).panningChange((PanningChangeNativeEvent) event);
	}
}
