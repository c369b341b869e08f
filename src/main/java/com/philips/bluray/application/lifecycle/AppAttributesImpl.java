/*
 * Holds the attributes of one application that the platform reports through AppAttributes, and
 * answers the property queries of its xlet context. The BDJO parameters are fixed at construction.
 * The caller parameters change on each start by another application, so getProperty and their
 * setter share the object's lock.
 */
package com.philips.bluray.application.lifecycle;

import java.util.Vector;

import javax.tv.xlet.XletContext;

import org.bluray.application.AppAttributes;
import org.bluray.net.BDLocator;
import org.dvb.application.AppID;

/**
 * The attributes of an application of the title's BDJO.
 */
public class AppAttributesImpl implements AppAttributes
{
	private final AppID id;

	private final boolean discBound;

	private final boolean serviceBound;

	private final boolean startable;

	private final String[] parameters;

	/** the arguments of the last start(String[]), or null */
	private String[] callerParameters = null;

	/**
	 * @param startable whether the platform implements one of its profiles
	 * @param parameters its parameters from the BDJO
	 */
	public AppAttributesImpl(AppID id, Vector names, Vector languageCodes, AppIconImpl icon, boolean discBound,
		boolean serviceBound, int priority, Vector profiles, BDLocator serviceLocator, boolean startable, boolean visible,
		String[] parameters, String baseDirectory, String[] classPathExtension)
	{
		this.id = id;
		this.discBound = discBound;
		this.serviceBound = serviceBound;
		this.startable = startable;
		this.parameters = parameters;
	}

	public AppID getIdentifier()
	{
		return id;
	}

	public boolean getIsServiceBound()
	{
		return serviceBound;
	}

	public boolean isDiscBound()
	{
		return discBound;
	}

	public boolean isStartable()
	{
		return startable;
	}

	/**
	 * @return the value of an xlet property: XletContext.ARGS the parameters of the BDJO,
	 *         "dvb.caller.parameters" the arguments of the last start(String[]), "dvb.org.id" and
	 *         "dvb.app.id" the organisation and application id in hex; null for any other key
	 */
	public synchronized Object getProperty(String key)
	{
		if (XletContext.ARGS.equals(key))
		{
			// A copy is handed out, so the xlet cannot change the stored parameters for later
			// queries.
			return (String[]) parameters.clone();
		}
		if ("dvb.caller.parameters".equals(key))
		{
			// null until some application has started this one with arguments.
			return (callerParameters == null) ? null : (String[]) callerParameters.clone();
		}
		if ("dvb.org.id".equals(key))
		{
			// Lowercase hex without leading zeros; for example, an OID of 26 gives "1a".
			return Integer.toHexString(id.getOID());
		}
		if ("dvb.app.id".equals(key))
		{
			return Integer.toHexString(id.getAID());
		}
		return null;
	}

	/**
	 * @param args the arguments an application is started with by another one
	 */
	public synchronized void setCallerParameters(String[] args)
	{
		// Copied on the way in as well, so the starting application cannot change them afterwards.
		callerParameters = (String[]) args.clone();
	}
}
