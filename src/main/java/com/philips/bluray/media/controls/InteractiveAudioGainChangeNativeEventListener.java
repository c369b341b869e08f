/*
 * Callback for InteractiveAudioGainChangeNativeEvent; implementers register with the manager that
 * the event's getListenerManager returns.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that the gain of a sound player changed.
 */
public interface InteractiveAudioGainChangeNativeEventListener extends EventListener
{
	void interactiveAudioGainChange(InteractiveAudioGainChangeNativeEvent event);
}
