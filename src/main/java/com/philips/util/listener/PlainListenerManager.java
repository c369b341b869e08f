/*
 * Holds listeners in an ArrayList guarded by the manager's own lock. It dispatches by handing each
 * listener, with the event, to the adapter given at construction. Subclasses reach the list
 * directly and must hold the same lock, as CleanListenerManager's synchronized method does.
 */
package com.philips.util.listener;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

/**
 * Listener manager for the platform's internal listeners.
 */
public class PlainListenerManager implements ListenerManager
{
	private final ListenerAdapter adapter;

	/**
	 * Insertion order is dispatch order. addListener keeps out nulls and duplicates.
	 */
	protected final List listeners = new ArrayList();

	public PlainListenerManager(ListenerAdapter adapter)
	{
		this.adapter = adapter;
	}

	public synchronized void addListener(EventListener listener)
	{
		// A null listener is ignored. contains uses equals, so adding an equal listener a second
		// time changes nothing.
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(EventListener listener)
	{
		// Removing a listener that is not registered does nothing.
		listeners.remove(listener);
	}

	public synchronized boolean hasListeners()
	{
		return !listeners.isEmpty();
	}

	public synchronized void removeListeners()
	{
		listeners.clear();
	}

	public void dispatchEvent(EventObject event)
	{
		// Listeners are called on a copy and outside the lock: a listener may add or remove
		// listeners while it handles the event.
		Object[] current;
		synchronized (this)
		{
			current = listeners.toArray();
		}
		for (int i = 0; i < current.length; i++)
		{
			adapter.transmitEvent((EventListener) current[i], event);
		}
	}
}
