/*
 * A BDLocator subtype that adds no behaviour of its own, built from a disc id, a title number and
 * a playlist id.
 */
package com.philips.bluray.net;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * The locator of the content an application presents (its service content handler): a BD
 * locator of the disc with a title number and a playlist id.
 */
public class BDApplicationLocator extends BDLocator
{
	public BDApplicationLocator(String discId, int titleNumber, int playListId) throws InvalidLocatorException
	{
		// The superclass builds and checks the locator, and its InvalidLocatorException passes to
		// the caller.
		super(discId, titleNumber, playListId);
	}
}
