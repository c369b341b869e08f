/*
 * Callback that MuteChangeListenerManagerFactory.transmitEvent invokes for each mute change on the
 * movie's audio.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that an audio stream of the movie was muted or unmuted.
 */
public interface MuteChangeNativeEventListener extends EventListener
{
	void muteChange(MuteChangeNativeEvent event);
}
