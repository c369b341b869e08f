/*
 * Named permission for updates to the virtual file system. Name and action handling come from
 * ActionPermission.
 */
package org.bluray.vfs;

import com.philips.bluray.security.ActionPermission;

/**
 * Permission to update the virtual file system: the name is a file or "*"; actions may be null.
 */
public final class VFSPermission extends ActionPermission
{
	public VFSPermission(String name, String actions)
	{
		super(name, actions);
	}
}
