package com.philips.bluray.io.dsmcc;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.dvb.application.AppID;
import org.dvb.dsmcc.DSMCCObject;

/**
 * The loaded DSM-CC objects of each application (null: of the platform).
 */
public class DSMCCObjectRegistry
{
	private static final DSMCCObjectRegistry instance = new DSMCCObjectRegistry();

	private final Map loaded = new HashMap();

	private DSMCCObjectRegistry()
	{
	}

	public static DSMCCObjectRegistry getInstance()
	{
		return instance;
	}

	public synchronized void register(DSMCCObject object, AppID appID)
	{
		Set objects = (Set) loaded.get(appID);
		if (objects == null)
		{
			objects = new HashSet();
			loaded.put(appID, objects);
		}
		objects.add(object);
	}

	public synchronized void unregister(DSMCCObject object, AppID appID)
	{
		Set objects = (Set) loaded.get(appID);
		if (objects != null && objects.remove(object) && objects.isEmpty())
		{
			loaded.remove(appID);
		}
	}
}
