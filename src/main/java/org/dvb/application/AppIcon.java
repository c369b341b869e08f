package org.dvb.application;

import org.davic.net.Locator;

import java.util.BitSet;

/**
 * The icon of an application: the location of its files and the flags of the sizes present.
 */
public class AppIcon
{
	private final Locator locator;

	private final BitSet flags;

	protected AppIcon(Locator locator, BitSet flags)
	{
		this.locator = locator;
		this.flags = flags;
	}

	public Locator getLocator()
	{
		return locator;
	}

	public BitSet getIconFlags()
	{
		return flags;
	}
}
