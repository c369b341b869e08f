/*
 * A checked exception, with or without a message, raised for a configuration a device cannot take.
 */
package org.havi.ui;

/**
 * Thrown when a configuration cannot be set on a device.
 */
public class HConfigurationException extends Exception
{
	public HConfigurationException()
	{
	}

	public HConfigurationException(String message)
	{
		super(message);
	}
}
