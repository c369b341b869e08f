/*
 * Extends PlainListenerManager so that an ended application's listeners are removed. Each manager
 * puts itself into a static weak map when it is constructed. A single DestroyListener, added when
 * the class loads, walks a snapshot of all managers whenever an application is destroyed. From
 * each manager it removes the listeners whose class was defined by that application's class
 * loader.
 */
package com.philips.util.listener;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Listener manager for the listeners that xlets register with the platform's APIs. A listener
 * belongs to the application whose class loader defined its class; when that application is
 * destroyed, its listeners are dropped from every manager, so that no event reaches an ended
 * xlet.
 */
public class CleanListenerManager extends PlainListenerManager
{
	/** every manager, held weakly: one that nothing else holds goes with its listeners */
	private static final Map managers = new WeakHashMap();

	static
	{
		DestroyListenerManager.addListener(new DestroyListener()
		{
			public void destroy(ApplicationDestroyedEvent event)
			{
				Object[] all;
				synchronized (managers)
				{
					// The keys are copied under the map lock and the managers are visited outside
					// it, so managers created or collected in the meantime do not disturb the
					// walk. Each manager takes its own lock in removeListeners.
					all = managers.keySet().toArray();
				}
				for (int i = 0; i < all.length; i++)
				{
					((CleanListenerManager) all[i]).removeListeners(event.getClassLoader());
				}
			}
		});
	}

	public CleanListenerManager(ListenerAdapter adapter)
	{
		super(adapter);
		synchronized (managers)
		{
			// Only the key matters; the null value makes the map act as a weak set.
			managers.put(this, null);
		}
	}

	/**
	 * Drops the listeners whose class the loader defined.
	 */
	private synchronized void removeListeners(ClassLoader loader)
	{
		for (Iterator it = listeners.iterator(); it.hasNext();)
		{
			// Loaders are compared by identity, so a listener whose class came from another loader
			// is kept even if the xlet created it.
			if (it.next().getClass().getClassLoader() == loader)
			{
				it.remove();
			}
		}
	}
}
