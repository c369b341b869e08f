/*
 * Callback that InteractiveMuteChangeListenerManagerFactory.transmitEvent invokes with each
 * sound-player mute event.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that a sound player was muted or unmuted.
 */
public interface InteractiveMuteChangeNativeEventListener extends EventListener
{
	void interactiveMuteChange(InteractiveMuteChangeNativeEvent event);
}
