/*
 * Checked exception that the BDJO readers throw for a wrong layout or truncated input.
 */
package com.philips.bluray.application.bdjo;

/**
 * Thrown when a BDJO file is not laid out as a BDJO.
 */
public class BDJOParseException extends Exception
{
	public BDJOParseException(String message)
	{
		super(message);
	}
}
