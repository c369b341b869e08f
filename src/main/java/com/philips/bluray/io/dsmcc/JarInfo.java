/*
 * Tracks one disc JAR by its id. It reads the manifest on request; mounting copies every entry
 * into a directory under the temporary directory, and unmounting deletes that tree. JarInfoManager
 * makes these objects, sets their application lists and drives mount and unmount, and all of these
 * steps share the object's lock. The mount directory depends on the disc id at mount time and is
 * remembered, so unmount deletes the same tree.
 */
package com.philips.bluray.io.dsmcc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;

/**
 * One JAR file of the disc (BDMV/JAR/nnnnn.jar). Mounting it makes its entries files under
 * MOUNT_POINT_PREFIX + disc id + "/" + nnnnn + "/".
 */
public class JarInfo
{
	private static final String ENTNAME = JarInfo.class.getName();

	/** The directory under which the JARs of the disc are mounted, ending with a separator. */
	public static final String MOUNT_POINT_PREFIX =
		new File(System.getProperty("java.io.tmpdir"), "bdjmnt").getAbsolutePath() + File.separator;

	private final int jarId;

	private boolean mounted = false;

	/** the directory the JAR is mounted at, while it is mounted */
	private File mountDir = null;

	private BDManifest manifest = null;

	/** the AppIDs of the applications whose base JAR this is */
	private List apps = null;

	JarInfo(int jarId)
	{
		this.jarId = jarId;
	}

	/**
	 * @return the JAR file id as five digits, e.g. "00001"
	 */
	public String getJarFileIdString()
	{
		String id = Integer.toString(jarId);
		// Left-pads with zeros: 1 gives 00001 and 123 gives 00123; ids of five or more digits are
		// kept as they are.
		while (id.length() < 5)
		{
			id = "0" + id;
		}
		return id;
	}

	public synchronized boolean isMounted()
	{
		return mounted;
	}

	/**
	 * @return the manifest of the JAR, or null before loadManifest
	 */
	public synchronized BDManifest getManifest()
	{
		return manifest;
	}

	public synchronized void loadManifest()
	{
		// The manifest is cached. After a read failure it stays null, so a later call tries again.
		if (manifest != null)
		{
			return;
		}
		try
		{
			JarFile jar = new JarFile(getJarPath());
			try
			{
				Manifest mf = jar.getManifest();
				// A JAR without a manifest gets an empty one, so kind lookups give null instead of
				// failing.
				manifest = new BDManifest(mf != null ? mf : new Manifest());
			}
			finally
			{
				jar.close();
			}
		}
		catch (IOException e)
		{
			Log.error(ENTNAME, e, "Cannot read the manifest of " + getJarPath());
		}
	}

	synchronized void setApps(List apps)
	{
		this.apps = apps;
	}

	/**
	 * Mounts the JAR: its entries become files under the mount point of the current disc.
	 */
	synchronized void mount()
	{
		if (mounted)
		{
			return;
		}
		File dir = new File(MOUNT_POINT_PREFIX + AppInfo.getInstance().getLastDisc(), getJarFileIdString());
		try
		{
			JarFile jar = new JarFile(getJarPath());
			try
			{
				Enumeration entries = jar.entries();
				while (entries.hasMoreElements())
				{
					JarEntry entry = (JarEntry) entries.nextElement();
					File file = new File(dir, entry.getName());
					if (entry.isDirectory())
					{
						file.mkdirs();
						continue;
					}
					// Parent directories are made for every file, because an entry can come before
					// its directory entry or have no directory entry at all.
					file.getParentFile().mkdirs();
					InputStream in = jar.getInputStream(entry);
					OutputStream out = new FileOutputStream(file);
					try
					{
						in.transferTo(out);
					}
					finally
					{
						in.close();
						out.close();
					}
				}
			}
			finally
			{
				jar.close();
			}
			// The JAR is marked mounted only after every entry has been copied. On an IOException
			// it stays unmounted, and a later mount tries again.
			mounted = true;
			mountDir = dir;
			Log.info(ENTNAME, "Mounted " + getJarPath() + " at " + dir + " for " + apps);
		}
		catch (IOException e)
		{
			Log.error(ENTNAME, e, "Cannot mount " + getJarPath());
		}
		catch (SecurityException e)
		{
			// an entry changed after signing: nothing of the JAR is mounted
			Log.error(ENTNAME, e, "Cannot mount " + getJarPath());
			// JarFile checks signed entries while they are read, so this failure can come after
			// some files are already written; they are deleted here.
			delete(dir);
		}
	}

	/**
	 * @return whether the JAR is the base JAR of one of the applications (AppIDs)
	 */
	synchronized boolean isUsedBy(List appIds)
	{
		// Before setApps is called, no application uses the JAR, so unmountUnusedJars unmounts it.
		if (apps == null)
		{
			return false;
		}
		for (Iterator it = apps.iterator(); it.hasNext();)
		{
			if (appIds.contains(it.next()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Unmounts the JAR: the files of its entries are deleted.
	 */
	synchronized void unmount()
	{
		if (!mounted)
		{
			return;
		}
		delete(mountDir);
		Log.info(ENTNAME, "Unmounted " + mountDir);
		mounted = false;
		mountDir = null;
	}

	private static void delete(File file)
	{
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		// Children are deleted first, so each directory is empty by the time it is deleted.
		File[] children = file.listFiles();
		if (children != null)
		{
			for (int i = 0; i < children.length; i++)
			{
				delete(children[i]);
			}
		}
		file.delete();
	}

	private String getJarPath()
	{
		return PathFactory.getPath(PathFactory.getRootVfs(), "BDMV/JAR/" + getJarFileIdString() + ".jar");
	}

	public String toString()
	{
		return "JarInfo[" + getJarFileIdString() + (mounted ? ", mounted]" : "]");
	}
}
