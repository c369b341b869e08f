/*
 * Carries no data: it only signals, through the single manager of
 * SecondaryAudioStreamChangedListenerManagerFactory, that listeners must look up the new stream
 * themselves.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The native layer tells that the player changed the secondary audio stream (PSR 14) itself; the
 * new state is read from the registers.
 */
public class SecondaryAudioStreamChangedNativeEvent extends NativeEvent
{
	public ListenerManager getListenerManager()
	{
		return SecondaryAudioStreamChangedListenerManagerFactory.getInstance().getListenerManager();
	}
}
