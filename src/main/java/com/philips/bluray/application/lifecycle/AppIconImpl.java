/*
 * Passes the icon's locator and flag bits unchanged to AppIcon and adds no state or behaviour of
 * its own.
 */
package com.philips.bluray.application.lifecycle;

import java.util.BitSet;

import org.bluray.net.BDLocator;
import org.dvb.application.AppIcon;

/**
 * The icon of an application of a BDJO, in the JAR of its base directory.
 */
public class AppIconImpl extends AppIcon
{
	public AppIconImpl(BDLocator locator, BitSet flags)
	{
		super(locator, flags);
	}
}
