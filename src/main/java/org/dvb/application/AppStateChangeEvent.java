/*
 * Immutable event for a lifecycle transition. A request to move from PAUSED to STARTED that fails
 * is reported with fromState PAUSED, toState STARTED and hasFailed true.
 */
package org.dvb.application;

import java.util.EventObject;

/**
 * The state of an application has changed, or a requested change has failed.
 */
public class AppStateChangeEvent extends EventObject
{
	private final int fromState;

	private final int toState;

	/**
	 * True when toState was requested and not reached.
	 */
	private final boolean failed;

	/**
	 * @param source the proxy of the application
	 * @param hasFailed whether the change to toState was requested and failed
	 */
	public AppStateChangeEvent(AppID appid, int fromstate, int tostate, Object source, boolean hasFailed)
	{
		super(source);
		this.fromState = fromstate;
		this.toState = tostate;
		this.failed = hasFailed;
	}

	public int getFromState()
	{
		return fromState;
	}

	public int getToState()
	{
		return toState;
	}

	public boolean hasFailed()
	{
		return failed;
	}
}
