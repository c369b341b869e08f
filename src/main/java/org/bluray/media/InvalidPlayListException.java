/*
 * Checked exception that carries the reason the playlist was refused.
 */
package org.bluray.media;

/**
 * Thrown when a playlist does not exist or may not be played.
 */
public class InvalidPlayListException extends Exception
{
	public InvalidPlayListException(String reason)
	{
		super(reason);
	}
}
