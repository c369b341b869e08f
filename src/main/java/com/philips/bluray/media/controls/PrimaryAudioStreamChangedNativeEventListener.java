/*
 * Callback that PrimaryAudioStreamChangedListenerManagerFactory.transmitEvent invokes each time
 * the player changes the primary audio itself.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that the player changed the primary audio stream.
 */
public interface PrimaryAudioStreamChangedNativeEventListener extends EventListener
{
	void primaryAudioStreamChanged(PrimaryAudioStreamChangedNativeEvent event);
}
