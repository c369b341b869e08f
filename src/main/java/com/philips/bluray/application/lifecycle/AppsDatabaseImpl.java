/*
 * Keeps the applications of the running title in a map from AppID to DBEntry; each entry pairs the
 * Application that serves as AppProxy with its attributes. Every read and write locks the object.
 * Lookups return copied lists, so callers can iterate without the lock, and an unknown AppID gives
 * null rather than an exception.
 */
package com.philips.bluray.application.lifecycle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dvb.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.AppsDatabaseFilter;

/**
 * The platform's applications database: the Application (the proxy) and the attributes of each
 * application of the running title, by AppID, in the order they were added.
 */
public class AppsDatabaseImpl extends AppsDatabase
{
	/** AppID -> DBEntry */
	private final Map entries = new LinkedHashMap();

	public AppsDatabaseImpl()
	{
	}

	public synchronized boolean contains(AppID id)
	{
		return entries.containsKey(id);
	}

	/**
	 * @param dbEntries the DBEntries of the applications; an entry replaces the one of the same
	 *            AppID
	 */
	public synchronized void addApplications(List dbEntries)
	{
		for (Iterator it = dbEntries.iterator(); it.hasNext();)
		{
			DBEntry entry = (DBEntry) it.next();
			// A LinkedHashMap keeps a replaced key in its first position, so an application added
			// again keeps its place in the order.
			entries.put(entry.getAttributes().getIdentifier(), entry);
		}
	}

	public synchronized void removeApplicationFromDB(AppID id)
	{
		entries.remove(id);
	}

	/**
	 * @return the attributes (AppAttributesImpl) of every application
	 */
	public synchronized Collection getAppAttributes()
	{
		// The attributes are copied into a new list, so a later add or remove does not change what
		// the caller holds.
		List attributes = new ArrayList(entries.size());
		for (Iterator it = entries.values().iterator(); it.hasNext();)
		{
			attributes.add(((DBEntry) it.next()).getAttributes());
		}
		return attributes;
	}

	/**
	 * @return the AppIDs of every application
	 */
	public synchronized List getAppIDs()
	{
		// A copy, so getAppIDs(filter) can walk it without holding the lock.
		return new ArrayList(entries.keySet());
	}

	/**
	 * @return the Application of the AppID, or null
	 */
	public synchronized Application getApplication(AppID id)
	{
		DBEntry entry = (DBEntry) entries.get(id);
		return (entry == null) ? null : entry.getApplication();
	}

	public AppProxy getAppProxy(AppID id)
	{
		// The Application is the proxy itself; the lookup is shared with getApplication.
		return getApplication(id);
	}

	public synchronized AppAttributes getAppAttributes(AppID id)
	{
		DBEntry entry = (DBEntry) entries.get(id);
		return (entry == null) ? null : entry.getAttributes();
	}

	/**
	 * The filter is asked outside the database's lock, as it may look at the database itself.
	 */
	public Enumeration getAppIDs(AppsDatabaseFilter filter)
	{
		Vector accepted = new Vector();
		// Uses the snapshot taken under the lock, so an application added or removed during
		// filtering does not show in the result.
		for (Iterator it = getAppIDs().iterator(); it.hasNext();)
		{
			AppID id = (AppID) it.next();
			if (filter.accept(id))
			{
				accepted.add(id);
			}
		}
		return accepted.elements();
	}

	/**
	 * Empties the database; the platform's next start fills it again.
	 */
	public synchronized void dispose()
	{
		// Afterwards every lookup returns null and contains returns false.
		entries.clear();
	}
}
