/*
 * Carries the destroyed application's class loader as the event source, and getClassLoader casts
 * it back.
 */
package com.philips.bluray.application.listener;

import java.util.EventObject;

/**
 * An application is destroyed; the event carries the application's class loader.
 */
public class ApplicationDestroyedEvent extends EventObject
{
	public ApplicationDestroyedEvent(ClassLoader loader)
	{
		super(loader);
	}

	public ClassLoader getClassLoader()
	{
		return (ClassLoader) getSource();
	}
}
