/*
 * A lazily made singleton whose inherited listener manager carries sound-player panning events; as
 * that manager's adapter, it delivers each event by casting to the panning listener and event
 * types.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Holds the one listener manager shared by every control that listens to InteractiveAudioPanningChangeNativeEvents.
 */
public class InteractiveAudioPanningChangeListenerManagerFactory extends NativeListenerManagerFactory
{
	private static InteractiveAudioPanningChangeListenerManagerFactory instance = null;

	private InteractiveAudioPanningChangeListenerManagerFactory()
	{
	}

	public static synchronized InteractiveAudioPanningChangeListenerManagerFactory getInstance()
	{
		if (instance == null)
		{
			instance = new InteractiveAudioPanningChangeListenerManagerFactory();
		}
		return instance;
	}

	/**
	 * Throws ClassCastException if a listener or event of another kind reaches this manager.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((InteractiveAudioPanningChangeNativeEventListener) listener).panningChange((InteractiveAudioPanningChangeNativeEvent) event);
	}
}
