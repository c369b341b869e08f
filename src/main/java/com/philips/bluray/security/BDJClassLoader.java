/*
 * Finds classes and resources by searching the class path's JAR files in order, opening each
 * lazily through jar(i) and keeping it in jars beside urls. findClass defines the class with a
 * CodeSource of that JAR's URL and the entry's signers, and findResource returns a jar: URL into
 * the first JAR holding the name. update and close drop the open files, so they reopen from the
 * new or same path. destroy also stops jar from opening any more, so later lookups fail as not
 * found. These methods lock the loader, so urls and jars always change together.
 */
package com.philips.bluray.security;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.logger.Log;

/**
 * The class loader of one application's classes. Threads of the application have it as their
 * context class loader, which tells the platform the application a call comes from.
 * <p>
 * It loads the classes and resources that the platform does not have from the JAR files of its
 * class path (file URLs), with the JAR's signers in their code source. The JAR files are opened
 * when first needed and kept open until close(). The lifecycle re-points a living loader to
 * another class path and context with update(), and ends it with destroy().
 */
public class BDJClassLoader extends SecureClassLoader
{
	private static final String ENTNAME = BDJClassLoader.class.getName();

	static
	{
		// a disc's JAR files change under the same path when another disc is inserted, so the
		// resources of its jar: URLs are read from the file each time, not from a cached copy
		URLConnection.setDefaultUseCaches("jar", false);
	}

	/**
	 * Volatile because getCtx reads it without the lock, from BDJSecurityManager and BDJPolicy,
	 * while update may replace it.
	 */
	private volatile AppContext ctx;

	private URL[] urls;

	/** the open JAR file of each URL, null when not open */
	private JarFile[] jars;

	private boolean destroyed = false;

	public BDJClassLoader(URL[] urls, AppContext ctx)
	{
		// With the platform's loader as parent, the usual delegation tries the platform first, so
		// findClass only sees names the platform cannot load.
		super(BDJClassLoader.class.getClassLoader());
		this.urls = urls;
		// jars keeps the length of urls, because jar(i) indexes both arrays.
		this.jars = new JarFile[urls.length];
		this.ctx = ctx;
	}

	public AppContext getCtx()
	{
		return ctx;
	}

	/**
	 * Gives the loader another class path and context, as when the application goes on from one
	 * title or disc to the next. The classes loaded already stay.
	 */
	public synchronized void update(URL[] urls, AppContext ctx)
	{
		Log.debug(ENTNAME, "update(): " + ctx);
		// Closing first releases the old files, since the new arrays no longer refer to them.
		close();
		this.urls = urls;
		this.jars = new JarFile[urls.length];
		this.ctx = ctx;
	}

	/**
	 * Closes the JAR files; they are opened again when a class or resource is needed.
	 */
	public synchronized void close()
	{
		for (int i = 0; i < jars.length; i++)
		{
			if (jars[i] != null)
			{
				try
				{
					jars[i].close();
				}
				catch (IOException e)
				{
					Log.warning(ENTNAME, e, "Cannot close " + urls[i]);
				}
				// Cleared even when close failed, so jar(i) opens a fresh handle next time.
				jars[i] = null;
			}
		}
	}

	/**
	 * Ends the loader with its application: it closes the JAR files and loads nothing more.
	 */
	public synchronized void destroy()
	{
		Log.debug(ENTNAME, "destroy(): " + ctx);
		close();
		// Both steps run under the lock, so no findClass runs between them; after this jar()
		// returns null for every entry.
		destroyed = true;
	}

	protected synchronized Class findClass(String name) throws ClassNotFoundException
	{
		// Example: a.b.C becomes a/b/C.class.
		String path = name.replace('.', '/') + ".class";
		for (int i = 0; i < urls.length; i++)
		{
			JarFile jar = jar(i);
			// A JAR that cannot be opened is skipped and the search goes on to the next URL.
			JarEntry entry = (jar == null) ? null : jar.getJarEntry(path);
			if (entry != null)
			{
				try
				{
					InputStream in = jar.getInputStream(entry);
					byte[] bytes = in.readAllBytes();
					in.close();
					// the signers are known once the entry has been read
					return defineClass(name, bytes, 0, bytes.length, new CodeSource(urls[i], entry.getCodeSigners()));
				}
				catch (IOException e)
				{
					// A read failure on a found entry ends the search instead of trying the later
					// JARs.
					throw new ClassNotFoundException(name, e);
				}
			}
		}
		throw new ClassNotFoundException(name);
	}

	protected synchronized URL findResource(String name)
	{
		for (int i = 0; i < urls.length; i++)
		{
			JarFile jar = jar(i);
			if (jar != null && jar.getJarEntry(name) != null)
			{
				try
				{
					// Example: file:/x/00001.jar and a/b.txt give jar:file:/x/00001.jar!/a/b.txt;
					// reading it opens the file again, uncached as the static block sets.
					return new URL("jar:" + urls[i] + "!/" + name);
				}
				catch (MalformedURLException e)
				{
					Log.warning(ENTNAME, e, "No URL for " + name + " in " + urls[i]);
				}
			}
		}
		return null;
	}

	/**
	 * @return the JAR file of the class path's URL i, opened if need be; null when it cannot be
	 *         opened or the loader is destroyed
	 */
	private JarFile jar(int i)
	{
		if (jars[i] == null && !destroyed)
		{
			// Only the URL's path is used, so the class path must consist of file URLs.
			final File file = new File(urls[i].getPath());
			try
			{
				// the class path is the platform's to open, also when an xlet's code loads a class
				jars[i] = (JarFile) AccessController.doPrivileged(new PrivilegedExceptionAction()
				{
					public Object run() throws IOException
					{
						// The true flag turns on signature verification, which the
						// entry.getCodeSigners call in findClass relies on.
						return new JarFile(file, true);
					}
				});
			}
			catch (PrivilegedActionException e)
			{
				// A failed open leaves jars[i] null, so the next lookup tries again.
				Log.warning(ENTNAME, e.getException(), "Cannot open " + urls[i]);
			}
		}
		return jars[i];
	}

	public String toString()
	{
		return "BDJClassLoader[" + ctx + "]";
	}
}
