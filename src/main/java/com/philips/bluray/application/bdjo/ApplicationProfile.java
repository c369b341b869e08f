package com.philips.bluray.application.bdjo;

/**
 * A BD-J profile an application runs on, with its version.
 */
public class ApplicationProfile
{
	private final int profile;

	private final int major;

	private final int minor;

	private final int micro;

	ApplicationProfile(int profile, int major, int minor, int micro)
	{
		this.profile = profile;
		this.major = major;
		this.minor = minor;
		this.micro = micro;
	}

	/**
	 * @return whether the player implements the profile: profile 1, and profile 2 when the player
	 *         is a profile 2 player (property bluray.profile.2)
	 */
	public boolean isSupported()
	{
		return profile == 1 || (profile == 2 && System.getProperty("bluray.profile.2") != null);
	}

	public String toString()
	{
		return "profile " + profile + " " + major + "." + minor + "." + micro;
	}
}
