/*
 * Keeps a preference's name and an ordered list of values. Only the package fills the list,
 * through setFavourites, as UserPreferenceManager.read does.
 */
package org.dvb.user;

import java.util.ArrayList;
import java.util.List;

/**
 * A user preference: a name and its values, the most favoured first.
 */
public abstract class Preference
{
	private final String name;

	private final List values = new ArrayList();

	protected Preference(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @return the most favoured value, or null when there is none
	 */
	public String getMostFavourite()
	{
		return values.isEmpty() ? null : (String) values.get(0);
	}

	/**
	 * Replaces the whole list in the given order, so index 0 becomes the most favoured value; a
	 * null array throws NullPointerException.
	 */
	void setFavourites(String[] favourites)
	{
		values.clear();
		for (int i = 0; i < favourites.length; i++)
		{
			values.add(favourites[i]);
		}
	}
}
