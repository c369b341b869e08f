/*
 * Contract shared by PlainListenerManager and its subclasses: registering, removing and
 * dispatching EventListeners, with each call to a listener delegated to a ListenerAdapter.
 */
package com.philips.util.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Keeps a set of listeners and dispatches events to them through a ListenerAdapter.
 */
public interface ListenerManager
{
	/**
	 * Adds a listener; a listener that is already registered is kept once.
	 */
	void addListener(EventListener listener);

	void removeListener(EventListener listener);

	boolean hasListeners();

	/**
	 * Removes every registered listener at once.
	 */
	void removeListeners();

	/**
	 * Hands the event to every registered listener, on the caller's thread.
	 */
	void dispatchEvent(EventObject event);
}
