/*
 * A single shared object that accepts load and unload notices for DSM-CC objects; both methods
 * return without doing anything.
 */
package com.philips.bluray.io.dsmcc;

import org.dvb.application.AppID;
import org.dvb.dsmcc.DSMCCObject;

/**
 * Where the DSM-CC objects tell that they are loaded and unloaded. Nothing in the platform asks
 * which objects are loaded, so it keeps no record of them.
 */
public class DSMCCObjectRegistry
{
	private static final DSMCCObjectRegistry instance = new DSMCCObjectRegistry();

	private DSMCCObjectRegistry()
	{
	}

	public static DSMCCObjectRegistry getInstance()
	{
		return instance;
	}

	public void register(DSMCCObject object, AppID appID)
	{
	}

	public void unregister(DSMCCObject object, AppID appID)
	{
	}
}
