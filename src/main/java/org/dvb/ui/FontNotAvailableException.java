/*
 * A checked exception that carries only a message, raised when no font matches the request.
 */
package org.dvb.ui;

/**
 * Thrown when no font of the requested name, style and size is available.
 */
public class FontNotAvailableException extends Exception
{
	public FontNotAvailableException(String message)
	{
		super(message);
	}
}
