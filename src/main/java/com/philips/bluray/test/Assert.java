/*
 * Turns a false precondition into an IllegalArgumentException carrying the caller's message, so a
 * method stops before it acts on bad input.
 */
package com.philips.bluray.test;

/**
 * Checks of the conditions a method relies on.
 */
public class Assert
{
	private Assert()
	{
	}

	/**
	 * @throws IllegalArgumentException with the message when the condition does not hold
	 */
	public static void preCondition(boolean condition, String message)
	{
		if (!condition)
		{
			throw new IllegalArgumentException(message);
		}
	}
}
