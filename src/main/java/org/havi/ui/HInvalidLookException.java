/*
 * A checked exception with no message, raised when a look refuses a visible.
 */
package org.havi.ui;

/**
 * Thrown when a look cannot draw the visible it is set on.
 */
public class HInvalidLookException extends Exception
{
	public HInvalidLookException()
	{
	}
}
