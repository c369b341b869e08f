/*
 * Callback that MediaSelectListenerManagerFactory.transmitEvent invokes with each stream on/off
 * event.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that a stream was switched on or off.
 */
public interface MediaSelectNativeEventListener extends EventListener
{
	void mediaChange(MediaSelectNativeEvent event);
}
