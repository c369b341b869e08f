/*
 * A callback interface through which configuration change events reach their listeners.
 */
package com.philips.bluray.graphics.devices;

import java.util.EventListener;

/**
 * Told when the player's plane configuration changes.
 */
public interface BDJDeviceListener extends EventListener
{
	void deviceChanged(BDJDeviceEvent event);
}
