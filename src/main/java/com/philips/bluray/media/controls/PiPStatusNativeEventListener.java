/*
 * Callback that PiPStatusListenerManagerFactory.transmitEvent invokes for each picture-in-picture
 * status event.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that the secondary video (picture in picture) was switched on or off or changed.
 */
public interface PiPStatusNativeEventListener extends EventListener
{
	void piPStatusChange(PiPStatusNativeEvent event);
}
