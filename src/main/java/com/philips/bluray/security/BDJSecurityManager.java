/*
 * Takes over FilePermission checks for paths under the persistent or binding unit root while an
 * xlet is on the stack, and lets the area classes decide them by the xlet's organisation and
 * application ids. A refusal throws; a grant returns without asking the policy. Everything else,
 * including execute actions and checks with no calling xlet, goes to SecurityManager's stack-based
 * check against BDJPolicy.
 */
package com.philips.bluray.security;

import java.io.FilePermission;
import java.nio.file.Paths;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;

import org.dvb.application.AppID;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.bnd.BindingunitDataArea;
import com.philips.bluray.io.dvb.PersistentDataArea;

/**
 * The platform's security manager. The file checks of an xlet's calls for paths in the
 * Application Data Area (dvb.persistent.root) and the Binding Unit Data Area
 * (bluray.bindingunit.root) are decided by the areas' own checks for the xlet's organisation
 * and application; every other check goes to the policy (BDJPolicy).
 */
@SuppressWarnings("removal")
public class BDJSecurityManager extends SecurityManager
{
	public BDJSecurityManager()
	{
		// the classes of the checks are loaded before the manager checks their loading
		checkArea(new FilePermission("/", "read"));
	}

	public void checkPermission(Permission permission)
	{
		// A false result from checkArea means the check is not handled here, not that it is
		// denied.
		if (!(permission instanceof FilePermission) || !checkArea((FilePermission) permission))
		{
			super.checkPermission(permission);
		}
	}

	/**
	 * @return false when the permission is not for a path of the areas, or no xlet calls; true
	 *         when the area's check grants it
	 * @throws SecurityException when the area's check refuses it
	 */
	private boolean checkArea(FilePermission permission)
	{
		// Normalizing removes . and .. segments, so root/../x is matched by where it really
		// points.
		final String path = Paths.get(permission.getName()).normalize().toString();
		// The roots are read privileged, so any check PathFactory raises is decided for platform
		// code and not for the calling xlet.
		String[] roots = (String[]) AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				return new String[] { PathFactory.getRootPrs(), PathFactory.getRootBnd() };
			}
		});
		// 0: neither area, 1: Application Data Area, 2: Binding Unit Data Area
		int area = isUnder(path, roots[0]) ? 1 : isUnder(path, roots[1]) ? 2 : 0;
		String actions = permission.getActions();
		// Execute actions and paths outside both areas skip the stack walk and go to the policy.
		AppID id = (area == 0 || actions.contains("execute")) ? null : callingXlet();
		if (id == null)
		{
			return false;
		}
		final boolean read = actions.contains("read");
		// delete counts as write, and an action list holding both read and write must pass both
		// area checks.
		final boolean write = actions.contains("write") || actions.contains("delete");
		final int oid = id.getOID();
		final int aid = id.getAID();
		final boolean persistent = area == 1;
		// the area checks read the disc's root certificate with the platform's rights
		boolean granted = ((Boolean) AccessController.doPrivileged(new PrivilegedAction()
		{
			public Object run()
			{
				if (persistent)
				{
					// With !read || ..., an action that was not asked for counts as passed.
					return Boolean.valueOf((!read || PersistentDataArea.checkRead(path, oid, aid))
						&& (!write || PersistentDataArea.checkWrite(path, oid, aid)));
				}
				return Boolean.valueOf((!read || BindingunitDataArea.checkRead(path, oid))
					&& (!write || BindingunitDataArea.checkWrite(path, oid)));
			}
		})).booleanValue();
		if (!granted)
		{
			throw new SecurityException("access denied " + permission + " for application " + id);
		}
		return true;
	}

	/**
	 * @return whether the path is the root or under it
	 */
	private static boolean isUnder(String path, String root)
	{
		// An empty root never matches; otherwise the path counts as under root when stripRoot
		// changes it.
		return root.length() > 0 && !PathFactory.stripRoot(path, root, true).equals(path);
	}

	/**
	 * @return the application of the innermost xlet class on the stack, or null when platform
	 *         code calls, or runs privileged (AccessController.doPrivileged) for its caller
	 */
	private AppID callingXlet()
	{
		// Element 0 is this class, so the walk starts at 1.
		Class[] classes = getClassContext();
		boolean privileged = false;
		for (int i = 1; i < classes.length; i++)
		{
			// After AccessController the frames are callers of doPrivileged: an xlet class there
			// still counts, but the first platform class ends the walk with null. For example,
			// manager, FileInputStream, AccessController, platform class, xlet class gives null.
			if (classes[i] == AccessController.class)
			{
				privileged = true;
				continue;
			}
			if (classes[i].getClassLoader() instanceof BDJClassLoader)
			{
				return ((BDJClassLoader) classes[i].getClassLoader()).getCtx().getAppId();
			}
			if (privileged)
			{
				// platform code called doPrivileged
				return null;
			}
		}
		return null;
	}
}
