/*
 * Callback that InteractiveAudioPanningChangeListenerManagerFactory.transmitEvent invokes with
 * each sound-player panning event.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that the position of a sound player changed.
 */
public interface InteractiveAudioPanningChangeNativeEventListener extends EventListener
{
	void panningChange(InteractiveAudioPanningChangeNativeEvent event);
}
