/*
 * Chooses the standard definition resolution type from the player's region code register.
 */
package com.philips.bluray.ui;

import org.bluray.system.RegisterAccess;

/**
 * The player's plane configurations that depend on where it is sold.
 */
public class DeviceConfigrationsHelper
{
	/** PSR 20, the player's region code: 1 region A, 2 region B, 4 region C */
	private static final int PSR_REGION_CODE = 20;

	private static final int REGION_B = 2;

	private DeviceConfigrationsHelper()
	{
	}

	/**
	 * @return the standard definition resolution type of the player: 720x576 (4) for a region B
	 *         (50 Hz) player, else 720x480 (5)
	 */
	public static int getDeviceConfigurationsSDResolution()
	{
		// Only the region B bit is tested: a PSR 20 value of 2 or 3 gives 4, and a value of 1 or 4
		// gives 5.
		return ((RegisterAccess.getInstance().getPSR(PSR_REGION_CODE) & REGION_B) != 0) ? 4 : 5;
	}
}
