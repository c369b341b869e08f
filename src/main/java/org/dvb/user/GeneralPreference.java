/*
 * A concrete Preference that adds nothing to the base but its name.
 */
package org.dvb.user;

/**
 * A preference of the user's general settings, such as "Default Font Size".
 */
public final class GeneralPreference extends Preference
{
	public GeneralPreference(String name)
	{
		super(name);
	}
}
