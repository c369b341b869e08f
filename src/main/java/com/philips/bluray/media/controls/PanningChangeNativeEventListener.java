/*
 * Callback that PanningChangeListenerManagerFactory.transmitEvent invokes with each panning event
 * for the movie's audio.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that the position of the movie's audio changed.
 */
public interface PanningChangeNativeEventListener extends EventListener
{
	void panningChange(PanningChangeNativeEvent event);
}
