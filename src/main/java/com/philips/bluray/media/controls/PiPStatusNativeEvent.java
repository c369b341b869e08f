/*
 * Carries no data: it only signals, through the single manager of PiPStatusListenerManagerFactory,
 * that listeners must look up the new secondary video state themselves.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The native layer tells that the player switched the secondary video (picture in picture) on or
 * off, or changed its stream; the new state is read from the registers.
 */
public class PiPStatusNativeEvent extends NativeEvent
{
	public ListenerManager getListenerManager()
	{
		return PiPStatusListenerManagerFactory.getInstance().getListenerManager();
	}
}
