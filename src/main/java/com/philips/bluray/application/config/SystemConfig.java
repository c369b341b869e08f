/*
 * Constants holder: the private constructor keeps it from being instantiated, so the values are
 * only read statically.
 */
package com.philips.bluray.application.config;

/**
 * The platform's fixed settings.
 */
public class SystemConfig
{
	/** how long, in ms, the threads of an application are interrupted before they are stopped */
	public static final long INTERRUPT_TIMEOUT = 2000;

	private SystemConfig()
	{
	}
}
