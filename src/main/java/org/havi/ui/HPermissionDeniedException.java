/*
 * A checked exception with no message, raised for a change to a device the caller does not hold.
 */
package org.havi.ui;

/**
 * Thrown when the caller does not hold the device it changes.
 */
public class HPermissionDeniedException extends Exception
{
	public HPermissionDeniedException()
	{
	}
}
