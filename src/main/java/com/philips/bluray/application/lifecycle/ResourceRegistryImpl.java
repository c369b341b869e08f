package com.philips.bluray.application.lifecycle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import misc.bluray.jvmbi.Disposer;
import misc.bluray.jvmbi.ResourceRegistry;

import org.dvb.application.AppID;

/**
 * Registry of objects that must be disposed on reset/restart.
 * 
 */

public class ResourceRegistryImpl extends ResourceRegistry 
{
	/**
	 * Collection with objects to be tracked for disposal in case of reset/restart. Insertion order in the hashtable
	 * doesn't matter
	 */
	private final Map registeredObjects;

	/**
	 * Constructor
	 */
	public ResourceRegistryImpl ()
	{
		registeredObjects = new HashMap ();
	}

	/**
	 * Register an object with its registered disposal object
	 * @param toRegister - the object to register 
	 * @param disposer - the Disposer to use
	 */
	public void register (Object toRegister, Disposer disposer)
	{
		// Entries without an AppID never match destroy(AppID); only destroy() disposes them.
		register (toRegister, disposer, (AppID)null);
	}

	/**
	 * Register an object with its related disposal object
	 * @param toRegister object to register for tracking
	 * @param disposer the disposal object that bears knowledge how to dispose the object
	 * @param appID  the appID associated with the object
	 */
	public void register (Object toRegister, Disposer disposer, AppID appID)
	{
		// The entry is built outside the lock because only the map access needs to be guarded.
		ResourceEntry entry = new ResourceEntry (toRegister, disposer, appID);

		synchronized (registeredObjects)
		{
			// Object and disposer must both be non-null, because the key's equals and hashCode
			// call methods on them.
			ResourceKey key = new ResourceKey (toRegister, disposer);
			
			// A duplicate (object, disposer) pair keeps the first entry and its AppID; a later
			// call with a different AppID has no effect.
			if (this.registeredObjects.get (key) != null) return;
				
			this.registeredObjects.put (key, entry);
		}

	}

	/**
	 * Unregister an object with its related disposal object
	 * @param toUnregister object to unregister to remove form registry
	 * @param disposer the disposal object that bears knowledge how to dispose the object
	 */
	public void unregister (Object toUnregister, Disposer disposer)
	{
		synchronized (registeredObjects)
		{	
			ResourceKey key = new ResourceKey (toUnregister, disposer);
			
			this.registeredObjects.remove (key);
		}
	}

	/**
	 * Dispose all objects in the registry matching with the specified appID
	 * @param appId the xlet id
	 */
	public void destroy (AppID appId)
	{
		ArrayList disposers = new ArrayList ();
		// First remove it from registeredObjects
		synchronized (this.registeredObjects)
		{
			// Entries are collected under the lock and disposed after it is released. A slow
			// disposer then does not block register or unregister, and a disposer that touches the
			// registry cannot change the map during this loop.
			Iterator iter = this.registeredObjects.values ().iterator ();
			
			while (iter.hasNext ())
			{
				ResourceEntry entry = (ResourceEntry) iter.next ();

				if (entry.appID != null)
				{
					if(entry.appID.equals(appId))
					{
						// ResourceEntry has moved to disposers and will be
						// disposed later on...
						disposers.add (entry);

						// Removing through the iterator is the only way to drop entries while
						// walking values() without a ConcurrentModificationException.
						iter.remove ();
					}					
				}
			}

		}

		// Now dispose it
		Iterator iter = disposers.iterator ();

		while (iter.hasNext ())
		{
			ResourceEntry entry = (ResourceEntry) iter.next ();

			// A failing disposer is skipped so the remaining entries are still disposed; Errors
			// are not caught and end the loop.
			try
			{
				entry.disposer.dispose (entry.object);
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Dispose all registered objects
	 */
	public void destroy ()
	{
		Object disposers[] = null;
		
		synchronized(this.registeredObjects)
		{
			// Snapshot and clear happen together under the lock, so anything registered while
			// disposal runs stays for the next destroy call.
			disposers = this.registeredObjects.values ().toArray ();
			this.registeredObjects.clear ();			
		}

		for (int index = 0; index < disposers.length; index++)
		{
			ResourceEntry entry = (ResourceEntry) disposers[index];
			
			try
			{
				entry.disposer.dispose (entry.object);
			}
			catch (Exception e)
			{				
			}
		}
	}

	/**
	 * Instances of this class will form the key in the hashtable.
	 */
	private class ResourceKey
	{
		public Object object;
		public Disposer disposer;

		public ResourceKey (Object object, Disposer disposer)
		{
			this.object = object;
			this.disposer = disposer;
		}

		public boolean equals (Object object)
		{
			if (object instanceof ResourceKey)
			{
				ResourceKey key = (ResourceKey)object;
				
				if(key.object.equals(this.object) && key.disposer.equals(this.disposer))
				{
					return true;
				}
			}
			
			return false;
			
		}

		public int hashCode ()
		{
			// The sum combines both fields that equals compares, so equal keys always hash alike.
			return this.object.hashCode () + this.disposer.hashCode ();
		}
	}

	/**
	 * Instances of this class will be the value in the hashtable.
	 */
	private class ResourceEntry
	{
		public Object object;
		public Disposer disposer;
		public AppID appID;

		public ResourceEntry (Object object, Disposer disposer, AppID appID)
		{
			this.object = object;
			this.disposer = disposer;
			this.appID = appID;
		}
	}
}
