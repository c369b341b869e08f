/*
 * Permission to control other applications' lifecycles, always named "*".
 */
package org.dvb.application;

import java.security.BasicPermission;

/**
 * Permission to control the lifecycle of other applications.
 */
public final class AppsControlPermission extends BasicPermission
{
	public AppsControlPermission()
	{
		super("*");
	}
}
