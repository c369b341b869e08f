/*
 * Gives every subclass exactly one PlainListenerManager, created with the subclass itself as its
 * ListenerAdapter, so the subclass's transmitEvent is the adapter method that casts each event to
 * its own listener type.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

/**
 * The base of the factories that hold the one listener manager shared by every control that
 * listens to one kind of native event; a factory hands each event to its kind of listener.
 */
abstract class NativeListenerManagerFactory implements ListenerAdapter
{
	private final ListenerManager listenerManager = new PlainListenerManager(this);

	public ListenerManager getListenerManager()
	{
		return listenerManager;
	}
}
