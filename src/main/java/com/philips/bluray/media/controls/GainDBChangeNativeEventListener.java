/*
 * A callback interface that GainDBChangeListenerManagerFactory calls with each native gain change
 * event.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that the gain of an audio stream of the movie changed.
 */
public interface GainDBChangeNativeEventListener extends EventListener
{
	void gainDBChange(GainDBChangeNativeEvent event);
}
