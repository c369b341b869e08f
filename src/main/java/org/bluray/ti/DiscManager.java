/*
 * Abstract entry point for the disc in the player. Its static factory hands out the platform's
 * implementation.
 */
package org.bluray.ti;

import com.philips.bluray.ti.DiscManagerImpl;

/**
 * Gives access to the disc in the player.
 */
public abstract class DiscManager
{
	protected DiscManager()
	{
	}

	/**
	 * @return the platform's disc manager
	 */
	public static DiscManager getDiscManager()
	{
		// Each call delegates to DiscManagerImpl.getInstance and returns whatever instance it
		// gives.
		return DiscManagerImpl.getInstance();
	}

	/**
	 * @return the disc in the player, or null when there is none
	 */
	public abstract Disc getCurrentDisc();
}
