/*
 * Records each destroy listener with the context class loader of the thread that added it, and
 * tells all of them when an application ends. destroy works on a copy of the listeners and marks
 * the one being told in a ThreadLocal. hasReference, called from inside that listener, can then
 * compare the listener's loader with the destroyed one.
 */
package com.philips.bluray.application.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.philips.bluray.logger.Log;

/**
 * Keeps the listeners to be told when an application is destroyed. Each listener is recorded with
 * the context class loader of the thread that added it: the loader of the application it was
 * added for, or a platform loader.
 */
public class DestroyListenerManager
{
	private static final String ENTNAME = DestroyListenerManager.class.getName();

	/** listener to the context class loader of the thread that added it */
	private static final Map listeners = new HashMap();

	/** the listener being told, on the thread that tells it */
	private static final ThreadLocal current = new ThreadLocal();

	private DestroyListenerManager()
	{
	}

	public static synchronized void addListener(DestroyListener listener)
	{
		// Adding a listener again keeps one entry and replaces its loader with the current one.
		listeners.put(listener, Thread.currentThread().getContextClassLoader());
	}

	public static synchronized void removeListener(DestroyListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Tells every listener that the application of the loader is destroyed. A listener may remove
	 * itself; one that fails does not keep the others from being told.
	 */
	public static void destroy(ClassLoader loader)
	{
		ApplicationDestroyedEvent event = new ApplicationDestroyedEvent(loader);
		List all;
		synchronized (DestroyListenerManager.class)
		{
			// Copied under the lock, so listeners may add or remove listeners while being told
			// without disturbing this loop; a listener removed meanwhile is still told.
			all = new ArrayList(listeners.keySet());
		}
		for (int i = 0; i < all.size(); i++)
		{
			DestroyListener listener = (DestroyListener) all.get(i);
			current.set(listener);
			try
			{
				// Called outside the lock, so a listener can call hasReference or removeListener
				// without blocking.
				listener.destroy(event);
			}
			catch (RuntimeException e)
			{
				// Only RuntimeExceptions are caught; an Error ends the loop, so the listeners
				// after it are not told.
				Log.error(ENTNAME, e, "Destroy listener " + listener + " failed");
			}
			finally
			{
				current.set(null);
			}
		}
	}

	/**
	 * Called by a listener while it is told of a destroyed application.
	 *
	 * @param obj the object that owns the listener being told
	 * @return true when that listener was added for the destroyed application
	 */
	public static synchronized boolean hasReference(Object obj, ApplicationDestroyedEvent event)
	{
		Object listener = current.get();
		// Loaders are compared by identity; outside a destroy call current is null and the answer
		// is false.
		return listener != null && listeners.get(listener) == event.getClassLoader();
	}
}
