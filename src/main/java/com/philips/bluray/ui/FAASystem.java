/*
 * Logs a debug line when the frame accurate animation system starts and another when it stops.
 * init and destroy do nothing else, so calling either one twice, or in either order, has no other
 * effect.
 */
package com.philips.bluray.ui;

import com.philips.bluray.logger.Log;

/**
 * The system of the frame accurate animations: animations whose frames are shown in step with
 * the frames of the video. It is up while the platform runs; the platform has no such animations
 * of its own, so there is no animation to stop at its end.
 */
public class FAASystem
{
	/**
	 * The log tag is the fully qualified class name.
	 */
	private static final String ENTNAME = FAASystem.class.getName();

	private FAASystem()
	{
	}

	public static void init()
	{
		Log.debug(ENTNAME, "Frame accurate animation system started");
	}

	public static void destroy()
	{
		Log.debug(ENTNAME, "Frame accurate animation system stopped");
	}
}
