/*
 * Carries a configuration as the event source; getConfiguration casts it back, and the cast holds
 * because only a BDJDeviceConfig is ever passed to super.
 */
package com.philips.bluray.graphics.devices;

import java.util.EventObject;

/**
 * The player's plane configuration changed; the source is the new configuration, which tells the
 * planes that changed.
 */
public class BDJDeviceEvent extends EventObject
{
	public BDJDeviceEvent(BDJDeviceConfig config, int fromVResolution)
	{
		super(config);
	}

	public BDJDeviceConfig getConfiguration()
	{
		return (BDJDeviceConfig) getSource();
	}
}
