package org.dvb.user;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's preferences as the player keeps them.
 */
public class UserPreferenceManager
{
	private static final UserPreferenceManager instance = new UserPreferenceManager();

	/** preference name to its values */
	private final Map preferences = new HashMap();

	private UserPreferenceManager()
	{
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
		preference.setFavourites(values != null ? values : new String[0]);
	}

	/**
	 * Keeps the values of the preference under its name.
	 */
	public synchronized void write(Preference preference)
	{
		preferences.put(preference.getName(), preference.getFavourites());
	}
}
