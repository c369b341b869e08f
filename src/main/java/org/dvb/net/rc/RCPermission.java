/*
 * A BasicPermission that carries only the return channel target as its name, with no actions.
 */
package org.dvb.net.rc;

import java.security.BasicPermission;

/**
 * Permission to use the return channel: "target:default", "target:" + a phone number prefix and
 * "*", or "target:*".
 */
public final class RCPermission extends BasicPermission
{
	public RCPermission(String name)
	{
		super(name);
	}
}
