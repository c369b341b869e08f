/*
 * Loads the player's settings once, when the singleton is created at class initialisation. It
 * stores them in a map from each name to a one-value array. read then copies the values kept under
 * a Preference's name into that Preference. The map is written only in the constructor.
 */
package org.dvb.user;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's preferences as the player keeps them: its user settings, which fill the store when
 * it is first used.
 */
public class UserPreferenceManager
{
	private static final UserPreferenceManager instance = new UserPreferenceManager();

	/** preference name to its values */
	private final Map preferences = new HashMap();

	private UserPreferenceManager()
	{
		String[] settings = nativeGetSettings();
		// The native array is read as name, value pairs: ["a","x","b","y"] puts a to {x} and b to
		// {y}. A repeated name keeps its last value, and an odd length throws
		// ArrayIndexOutOfBoundsException at settings[i + 1].
		for (int i = 0; i < settings.length; i += 2)
		{
			preferences.put(settings[i], new String[] { settings[i + 1] });
		}
	}

	public static UserPreferenceManager getInstance()
	{
		return instance;
	}

	/**
	 * Fills the preference with the values kept under its name.
	 */
	public synchronized void read(Preference preference)
	{
		String[] values = (String[]) preferences.get(preference.getName());
		// An unknown name gives an empty list, so getMostFavourite then returns null.
		preference.setFavourites(values != null ? values : new String[0]);
	}

	/**
	 * @return the player's user settings: pairs of a preference's name and its value
	 */
	private static native String[] nativeGetSettings();
}
