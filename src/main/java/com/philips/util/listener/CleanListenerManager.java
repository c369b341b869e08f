package com.philips.util.listener;

/**
 * Listener manager for the listeners that xlets register with the platform's APIs.
 */
public class CleanListenerManager extends PlainListenerManager
{
	public CleanListenerManager(ListenerAdapter adapter)
	{
		super(adapter);
	}
}
