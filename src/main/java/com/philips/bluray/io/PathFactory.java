package com.philips.bluray.io;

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
}
