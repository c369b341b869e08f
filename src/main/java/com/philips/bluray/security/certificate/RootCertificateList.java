/*
 * Reads the root certificate file of the disc in the player, refusing any disc id but the last one
 * AppInfo reports. updateDisc must run when the disc changes: it records the disc id and the SHA-1
 * digests of its certificates. getDiscRootDigests hands out copies of them only for that same id.
 * Those two methods share digestDisc and digests under the instance lock, while getCertificates
 * reads the file afresh on each call.
 */
package com.philips.bluray.security.certificate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;

/**
 * The trusted root certificates of the disc in the player: the certificates of its
 * CERTIFICATE/app.discroot.crt. The digests of a disc's root certificates tell whether a new
 * disc is of the same studio as the one before.
 */
public class RootCertificateList
{
	private static final String ENTNAME = RootCertificateList.class.getName();

	private static final RootCertificateList instance = new RootCertificateList();

	/** the disc of which the digests are known, and its digests (null when it has none) */
	private String digestDisc = null;

	private RootDigest[] digests = null;

	/**
	 * The SHA-1 digest of a root certificate.
	 */
	public static class RootDigest
	{
		private final byte[] digest;

		RootDigest(byte[] digest)
		{
			this.digest = digest;
		}

		public boolean equals(Object other)
		{
			// Equality is by content, so two digests of the same certificate match wherever equals
			// is used.
			return (other instanceof RootDigest) && Arrays.equals(digest, ((RootDigest) other).digest);
		}

		public int hashCode()
		{
			return Arrays.hashCode(digest);
		}

		public String toString()
		{
			return Base64.getEncoder().encodeToString(digest);
		}
	}

	private RootCertificateList()
	{
	}

	public static RootCertificateList getInstance()
	{
		return instance;
	}

	/**
	 * @return the root certificates of the disc, which must be the one in the player
	 * @throws RCLException when it is not, or its root certificate file cannot be read
	 */
	public X509Certificate[] getCertificates(String discId) throws RCLException
	{
		// Only the disc in the player can be read, so a null or different id is refused before any
		// file is opened.
		if (discId == null || !discId.equals(AppInfo.getInstance().getLastDisc()))
		{
			throw new RCLException("Disc " + discId + " is not in the player");
		}
		String path = PathFactory.getPath(PathFactory.getRootVfs(), "CERTIFICATE/app.discroot.crt");
		try
		{
			InputStream in = new FileInputStream(path);
			try
			{
				// generateCertificates returns every certificate in the file, so a file with
				// several roots gives them all, in file order.
				Collection certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
				return (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new RCLException("Cannot read " + path + ": " + e.getMessage());
		}
		catch (CertificateException e)
		{
			throw new RCLException("Invalid root certificate in " + path + ": " + e.getMessage());
		}
	}

	/**
	 * Takes the digests of the root certificates of the disc now in the player.
	 *
	 * @param discId the id of the disc, or null when there is none
	 */
	public synchronized void updateDisc(String discId)
	{
		// The id is recorded and the digests cleared before reading, so after a failed read this
		// disc gets null rather than the digests of an earlier disc.
		digestDisc = discId;
		digests = null;
		if (discId == null)
		{
			return;
		}
		try
		{
			X509Certificate[] certs = getCertificates(discId);
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			digests = new RootDigest[certs.length];
			for (int i = 0; i < certs.length; i++)
			{
				// The digest is taken over the DER encoding; digest() resets the MessageDigest, so
				// one instance serves every certificate.
				digests[i] = new RootDigest(sha1.digest(certs[i].getEncoded()));
			}
		}
		catch (RCLException e)
		{
			Log.info(ENTNAME, "No root certificates: " + e.getMessage());
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide SHA-1, so this is not expected.
			throw new IllegalStateException(e.getMessage());
		}
		catch (CertificateEncodingException e)
		{
			Log.error(ENTNAME, e, "Invalid root certificate of disc " + discId);
			// A certificate that cannot be encoded drops the whole set, not just that certificate.
			digests = null;
		}
	}

	/**
	 * @return the digests of the disc's root certificates, or null when the disc is not the one of
	 *         the last updateDisc or has no root certificate
	 */
	public synchronized RootDigest[] getDiscRootDigests(String discId)
	{
		if (digests == null || discId == null || !discId.equals(digestDisc))
		{
			return null;
		}
		// A clone is returned, so callers cannot replace the stored entries; the RootDigest
		// objects are shared, but their bytes are never exposed.
		return (RootDigest[]) digests.clone();
	}
}
