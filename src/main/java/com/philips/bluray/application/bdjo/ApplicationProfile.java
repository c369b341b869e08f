/*
 * Keeps the raw u16 profile value of one descriptor entry; the version bytes that follow it are
 * skipped when the entry is read. isSupported reads the system property on every call, and any
 * value of it counts.
 */
package com.philips.bluray.application.bdjo;

/**
 * A BD-J profile an application runs on.
 */
public class ApplicationProfile
{
	private final int profile;

	ApplicationProfile(int profile)
	{
		this.profile = profile;
	}

	/**
	 * @return whether the player implements the profile: profile 1, and profile 2 when the player
	 *         is a profile 2 player (property bluray.profile.2)
	 */
	public boolean isSupported()
	{
		return profile == 1 || (profile == 2 && System.getProperty("bluray.profile.2") != null);
	}
}
