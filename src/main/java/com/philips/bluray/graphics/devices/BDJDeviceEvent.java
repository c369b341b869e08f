package com.philips.bluray.graphics.devices;

import java.util.EventObject;

/**
 * The player's plane configuration changed; the source is the new configuration, which tells the
 * planes that changed.
 */
public class BDJDeviceEvent extends EventObject
{
	private final int fromVResolution;

	public BDJDeviceEvent(BDJDeviceConfig config, int fromVResolution)
	{
		super(config);
		this.fromVResolution = fromVResolution;
	}

	public BDJDeviceConfig getConfiguration()
	{
		return (BDJDeviceConfig) getSource();
	}

	/**
	 * @return the video resolution type before the change
	 */
	public int getFromVResolution()
	{
		return fromVResolution;
	}
}
