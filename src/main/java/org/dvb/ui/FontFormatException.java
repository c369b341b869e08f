/*
 * A checked exception that carries only a message, raised for an invalid font file.
 */
package org.dvb.ui;

/**
 * Thrown when a font file is not a valid font.
 */
public class FontFormatException extends Exception
{
	public FontFormatException(String message)
	{
		super(message);
	}
}
