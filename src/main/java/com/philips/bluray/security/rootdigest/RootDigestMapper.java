/*
 * Computes and caches the local storage directory name of the running disc's applications from the
 * disc's root certificate, and hands the same name out for binding unit paths. The value is
 * computed once under the class lock and kept until flush, so a disc change needs flush before the
 * next lookup.
 */
package com.philips.bluray.security.rootdigest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;

/**
 * Maps the root certificate of the disc's applications to the directory name of their local
 * storage: the SHA-1 digest of CERTIFICATE/app.discroot.crt in URL safe Base64, so it is one path
 * segment. A disc without a root certificate maps to the digest of no bytes.
 */
public class RootDigestMapper
{
	private static final String ENTNAME = RootDigestMapper.class.getName();

	/**
	 * null means not yet computed; the field is shared by all callers and guarded by the class
	 * lock.
	 */
	private static String currentApps = null;

	private RootDigestMapper()
	{
	}

	/**
	 * @return the directory name for the root certificate of the running disc's applications
	 */
	public static synchronized String getRootDigestCurrentApps()
	{
		if (currentApps == null)
		{
			byte[] root = new byte[0];
			try
			{
				// A missing or unreadable certificate leaves root as no bytes, so a name is still
				// produced.
				root = Files.readAllBytes(Paths.get(PathFactory.getPath(PathFactory.getRootVfs(), "CERTIFICATE/app.discroot.crt")));
			}
			catch (IOException e)
			{
				Log.warning(ENTNAME, "The disc has no root certificate");
			}
			try
			{
				// SHA-1 gives 20 bytes, which URL safe Base64 turns into 28 characters ending in
				// one '='. '-' and '_' stand in for '+' and '/'.
				currentApps = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(root));
			}
			catch (NoSuchAlgorithmException e)
			{
				// currentApps stays null here, so a later call tries again.
				throw new IllegalStateException(e.getMessage());
			}
		}
		return currentApps;
	}

	/**
	 * The Binding Unit Data Area is divided by organisation and disc in its paths, so every path
	 * of it maps under the running disc's root certificate.
	 *
	 * @param relPath the path relative to the Binding Unit Data Area root
	 * @param isService whether the path is to be written
	 * @param create whether a missing mapping is to be made
	 */
	public static String getRootDigestBUDA(String relPath, boolean isService, boolean create)
	{
		return getRootDigestCurrentApps();
	}

	/**
	 * Forgets the mapping: the next disc's root certificate is read anew.
	 */
	public static synchronized void flush()
	{
		currentApps = null;
	}
}
