/*
 * Constructor-only class for an application icon's locator and size flags.
 */
package org.dvb.application;

import org.davic.net.Locator;

import java.util.BitSet;

/**
 * The icon of an application: the location of its files and the flags of the sizes present.
 */
public class AppIcon
{
	protected AppIcon(Locator locator, BitSet flags)
	{
	}
}
