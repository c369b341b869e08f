package org.bluray.ti;

/**
 * A disc in the player.
 */
public interface Disc
{
	/**
	 * @return the disc id in hexadecimal
	 */
	String getId();
}
