/*
 * Base of the events raised by the native layer. Each subclass names its ListenerManager, which
 * NativeEventManager uses to dispatch the event.
 */
package com.philips.util.nativeevents;

import com.philips.util.listener.ListenerManager;

import java.util.EventObject;

/**
 * An event the player's native layer raises. Its source is the native layer (NativeEventHandler);
 * it names the listener manager of the listeners it goes to.
 */
public abstract class NativeEvent extends EventObject
{
	protected NativeEvent()
	{
		// The source is the NativeEventHandler class object, because EventObject rejects a null
		// source.
		super(NativeEventHandler.class);
	}

	/**
	 * @return the manager of the listeners of this kind of event
	 */
	public abstract ListenerManager getListenerManager();
}
