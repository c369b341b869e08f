/*
 * Keeps the current title's readable files and JAR files in two lists, which
 * setAccessibleFilesAndDirs replaces as a whole. getPermissions turns the lists into
 * FilePermissions, and BDJPolicy calls it on each check of xlet code. Both methods lock the single
 * instance, so a check never mixes the lists of an old and a new title.
 */
package com.philips.bluray.security;

import java.io.File;
import java.io.FilePermission;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.logger.Log;

/**
 * The files of the disc that the running title's BDJO lets its applications read: the entries
 * of its application cache and file access info, and its JAR files with their mounted files.
 */
public class BDJOPermissions
{
	private static final String ENTNAME = BDJOPermissions.class.getName();

	private static final BDJOPermissions instance = new BDJOPermissions();

	private List files = new ArrayList();

	private List jars = new ArrayList();

	private BDJOPermissions()
	{
	}

	public static BDJOPermissions getInstance()
	{
		return instance;
	}

	/**
	 * @param discFilter the absolute paths of the files and directories of the title
	 * @param discBoundFilter the absolute paths of the title's JAR files; the files of each are
	 *        read at its mount point too
	 */
	public synchronized void setAccessibleFilesAndDirs(List discFilter, List discBoundFilter)
	{
		// Copies are taken, so later changes to the caller's lists do not change the permissions.
		files = new ArrayList(discFilter);
		jars = new ArrayList(discBoundFilter);
		String disc = AppInfo.getInstance().getLastDisc();
		for (Iterator it = jars.iterator(); it.hasNext();)
		{
			String jar = new File((String) it.next()).getName();
			// Example: for disc D and a JAR path ending in 00001.jar, the entry added is the mount
			// prefix followed by D, the separator and 00001.
			files.add(JarInfo.MOUNT_POINT_PREFIX + disc + File.separator + jar.substring(0, jar.lastIndexOf('.')));
		}
		Log.debug(ENTNAME, "Accessible files " + files + ", JARs " + jars);
	}

	/**
	 * @return read permissions for the files (a directory with everything under it) and the JARs
	 */
	public synchronized Permissions getPermissions()
	{
		// A new collection is built on each call from the lists as they are now.
		Permissions permissions = new Permissions();
		for (Iterator it = files.iterator(); it.hasNext();)
		{
			String path = (String) it.next();
			permissions.add(new FilePermission(path, "read"));
			// path/- covers everything under a directory at any depth, and the plain path covers
			// the entry itself, so a file entry works as well as a directory.
			permissions.add(new FilePermission(path + File.separator + "-", "read"));
		}
		for (Iterator it = jars.iterator(); it.hasNext();)
		{
			// A JAR gets only its own path, not a subtree.
			permissions.add(new FilePermission((String) it.next(), "read"));
		}
		return permissions;
	}
}
