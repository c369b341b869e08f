/*
 * Builds the class path of a disc application from the JAR names in its BDJO: each name becomes a
 * path under the VFS root's BDMV/JAR directory.
 */
package com.philips.bluray.application.lifecycle;

import java.util.StringTokenizer;

import com.philips.bluray.io.PathFactory;

/**
 * Where the classes of the disc's applications are.
 */
public class BDJEnv
{
	private BDJEnv()
	{
	}

	/**
	 * The class path of an application: the JAR file BDMV/JAR/&lt;baseDir&gt;.jar under the VFS
	 * root, then the JAR file of each entry "/nnnnn" or "/nnnnn/..." of the class path extension.
	 * A class path entry is a whole JAR file, so a directory within the JAR that an entry names is
	 * not kept.
	 *
	 * @param baseDir the five digit name of the application's JAR file
	 * @param classpathExtension ';' separated entries, or "" or null for none
	 * @return the absolute paths of the JAR files, ';' separated
	 */
	public static String getAbsoluteClassPaths(String baseDir, String classpathExtension)
	{
		// The base directory's JAR always comes first.
		StringBuffer paths = new StringBuffer(jarPath(baseDir));
		if (classpathExtension != null)
		{
			for (StringTokenizer st = new StringTokenizer(classpathExtension, ";"); st.hasMoreTokens();)
			{
				// For example, "/00002/sub;00003" with base "00001" gives the JARs 00001, 00002
				// and 00003. "/" delimiters are skipped, so only an entry's first segment is used,
				// and an entry holding only "/" adds nothing.
				StringTokenizer segments = new StringTokenizer(st.nextToken(), "/");
				if (segments.hasMoreTokens())
				{
					paths.append(';').append(jarPath(segments.nextToken()));
				}
			}
		}
		return paths.toString();
	}

	private static String jarPath(String name)
	{
		return PathFactory.getPath(PathFactory.getRootVfs(), "BDMV/JAR/" + name + ".jar");
	}
}
