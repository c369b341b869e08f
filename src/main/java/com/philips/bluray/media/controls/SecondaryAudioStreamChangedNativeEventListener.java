/*
 * Callback that SecondaryAudioStreamChangedListenerManagerFactory.transmitEvent invokes each time
 * the player changes the secondary audio itself.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that the player changed the secondary audio stream.
 */
public interface SecondaryAudioStreamChangedNativeEventListener extends EventListener
{
	void secondaryAudioStreamChanged(SecondaryAudioStreamChangedNativeEvent event);
}
