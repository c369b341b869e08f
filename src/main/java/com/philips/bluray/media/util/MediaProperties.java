/*
 * Serves fixed integer settings from a static table filled once when the class loads; nothing
 * changes them afterwards.
 */
package com.philips.bluray.media.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The media settings of the platform.
 */
public class MediaProperties
{
	private static final Map DEFAULTS = new HashMap();

	static
	{
		// How long, in milliseconds, a media select control waits for the player to confirm a
		// stream change.
		DEFAULTS.put("mediaSelectControl_EVENT_WAIT_TIME", Integer.valueOf(1000));
		// How long, in milliseconds, a gain control waits for the player to confirm a gain.
		DEFAULTS.put("gainControl_EVENT_WAIT_TIME", Integer.valueOf(1000));
	}

	private MediaProperties()
	{
	}

	/**
	 * @return the value of the setting
	 */
	public static int getIntProperty(String key)
	{
		// The key must be one the static block puts in; for any other key get returns null and the
		// unboxing throws NullPointerException.
		return ((Integer) DEFAULTS.get(key)).intValue();
	}
}
