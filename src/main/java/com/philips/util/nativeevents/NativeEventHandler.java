/*
 * Static entry point for native code: handleEvent passes each event to the current
 * NativeEventManager, which drops it unless started. destroy is implemented in native code.
 */
package com.philips.util.nativeevents;

/**
 * The native layer's way into the platform: it raises each of its events through handleEvent.
 */
public final class NativeEventHandler
{
	private NativeEventHandler()
	{
	}

	/**
	 * Called by the native layer with an event it raises.
	 */
	public static void handleEvent(NativeEvent event)
	{
		// getInstance creates a new, stopped manager if none exists, so events that arrive after
		// destroy are dropped.
		NativeEventManager.getInstance().deliver(event);
	}

	/**
	 * Tells the native layer to drop what it keeps for raising events later: its pending
	 * media-time registrations.
	 */
	public static native void destroy();
}
