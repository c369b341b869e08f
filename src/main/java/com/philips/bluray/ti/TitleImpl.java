/*
 * Describes one disc title as a javax.tv service. Its number, title type and data reference are
 * fixed at construction, its name is the number in decimal, and its locator is built anew on each
 * call.
 */
package com.philips.bluray.ti;

import javax.tv.locator.Locator;
import javax.tv.service.ServiceType;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.TitleType;
import org.davic.net.InvalidLocatorException;

import com.philips.bluray.logger.Log;

/**
 * A title of the disc, made by the player (TIDatabase.nGetAllTitles).
 */
public class TitleImpl implements Title
{
	private static final String ENTNAME = TitleImpl.class.getName();

	private final int number;

	private final TitleType type;

	private final int dataRef;

	/**
	 * @param number the title number
	 * @param type the kind of title
	 * @param dataRef for a BD-J title, the number of its BDJO file
	 */
	public TitleImpl(int number, TitleType type, int dataRef)
	{
		this.number = number;
		this.type = type;
		this.dataRef = dataRef;
	}

	public int getNumber()
	{
		return number;
	}

	/**
	 * @return for a BD-J title, the number of its BDJO file
	 */
	public int getDataRef()
	{
		return dataRef;
	}

	public ServiceType getServiceType()
	{
		return type;
	}

	/**
	 * @return the title number in decimal: the disc gives titles no names
	 */
	public String getName()
	{
		return Integer.toString(number);
	}

	/**
	 * @return the locator of the title, bd://n; null if the number cannot be in a locator
	 */
	public Locator getLocator()
	{
		try
		{
			// The disc id is null and -1 leaves the playlist out, so title 3 gives a locator of
			// title 3 alone.
			return new BDLocator(null, number, -1);
		}
		catch (InvalidLocatorException e)
		{
			Log.error(ENTNAME, e, "No locator for title " + number);
			return null;
		}
	}
}
