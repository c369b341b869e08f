/*
 * Checked exception carrying the reason a stream number was refused.
 */
package org.bluray.media;

/**
 * Thrown when the stream number asked for is not in the current play item.
 */
public class StreamNotAvailableException extends Exception
{
	public StreamNotAvailableException(String reason)
	{
		super(reason);
	}
}
