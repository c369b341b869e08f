/*
 * Static helpers that read root directories from system properties and build or strip paths
 * against them. getDiscIDFromPath depends on JarInfo's mount point prefix.
 */
package com.philips.bluray.io;

import java.io.File;
import java.nio.file.Paths;

import com.philips.bluray.io.dsmcc.JarInfo;

/**
 * The platform's root directories, from the system properties the player sets at start, and the
 * paths below them.
 */
public class PathFactory
{
	private PathFactory()
	{
	}

	/**
	 * @return the root of the virtual file system that holds BDMV/ and CERTIFICATE/ of the disc
	 *         (property bluray.vfs.root), without a trailing separator; null when it is not set
	 */
	public static String getRootVfs()
	{
		return System.getProperty("bluray.vfs.root");
	}

	/**
	 * @return root + "/" + rel
	 */
	public static String getPath(String root, String rel)
	{
		return root + "/" + rel;
	}

	/**
	 * @return the root of the Application Data Area (property dvb.persistent.root), "" when it is
	 *         not set
	 */
	public static String getRootPrs()
	{
		return System.getProperty("dvb.persistent.root", "");
	}

	/**
	 * @return the root of the Binding Unit Data Area (property bluray.bindingunit.root), "" when it
	 *         is not set
	 */
	public static String getRootBnd()
	{
		return System.getProperty("bluray.bindingunit.root", "");
	}

	/**
	 * Gives a path relative to a root, starting with a separator: the root itself gives "/". A
	 * path that is not under the root is given back as it is.
	 *
	 * @param normalize whether "." and ".." segments of the path are resolved first
	 */
	public static String stripRoot(String path, String root, boolean normalize)
	{
		if (normalize)
		{
			// Example: /mnt/vfs/BDMV/../CERTIFICATE becomes /mnt/vfs/CERTIFICATE before the root
			// test.
			path = Paths.get(path).normalize().toString();
		}
		// A trailing separator on the root is dropped, so roots with and without it behave alike.
		String base = root.endsWith(File.separator) ? root.substring(0, root.length() - 1) : root;
		if (path.equals(base))
		{
			return File.separator;
		}
		// The separator is appended so that a sibling sharing the prefix is not taken as inside
		// the root. With root /mnt/vfs, /mnt/vfs/BDMV/x gives /BDMV/x, while /mnt/vfsx/a is
		// returned unchanged (on a system whose separator is /).
		if (!path.startsWith(base + File.separator))
		{
			return path;
		}
		return path.substring(base.length());
	}

	/**
	 * @return the 32 character disc id segment of a path under the JAR mount point, or null for
	 *         another path
	 */
	public static String getDiscIDFromPath(String absPath)
	{
		int start = JarInfo.MOUNT_POINT_PREFIX.length();
		// The length test keeps the substring in range; a path with fewer than 32 characters after
		// the prefix gives null.
		if (absPath.startsWith(JarInfo.MOUNT_POINT_PREFIX) && absPath.length() >= start + 32)
		{
			return absPath.substring(start, start + 32);
		}
		return null;
	}
}
