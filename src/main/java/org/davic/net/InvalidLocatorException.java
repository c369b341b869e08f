/*
 * Checked exception carrying the text of a locator parse failure.
 */
package org.davic.net;

/**
 * Thrown when a locator's text does not form a valid locator.
 */
public class InvalidLocatorException extends Exception
{
	public InvalidLocatorException(String message)
	{
		super(message);
	}
}
