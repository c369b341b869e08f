/*
 * Opens the JAR with verification and reads the named entry to its end, so JarFile checks its
 * digest and signature. Each CodeSigner's certificate path then becomes an X509Certificate array.
 * Read and verification errors are logged and give the same empty result as an unsigned or absent
 * entry, so callers cannot tell them apart.
 */
package com.philips.bluray.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.CodeSigner;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.philips.bluray.logger.Log;

/**
 * Tells who signed an entry of a disc JAR. The JDK verifies the JAR; it takes a JAR signed with
 * SHA-1 for unsigned unless the player's security properties allow SHA-1
 * (stubs/launcher/player.security).
 */
public class SignatureController
{
	private static final String ENTNAME = SignatureController.class.getName();

	private static final SignatureController instance = new SignatureController();

	private SignatureController()
	{
	}

	public static SignatureController getInstance()
	{
		return instance;
	}

	/**
	 * @return one certificate chain, leaf first, per signer of the entry (only the first chain
	 *         unless allChains); an empty array when the entry is not signed or cannot be read
	 */
	public X509Certificate[][] getSigners(String jarFile, String entryPath, boolean allChains)
	{
		CodeSigner[] signers = null;
		try
		{
			JarFile jar = new JarFile(jarFile, true);
			try
			{
				JarEntry entry = jar.getJarEntry(entryPath);
				if (entry != null)
				{
					// the signers are known once the entry has been read through
					InputStream in = jar.getInputStream(entry);
					in.transferTo(OutputStream.nullOutputStream());
					in.close();
					// An unsigned entry gives null here, which is treated below like a missing
					// entry.
					signers = entry.getCodeSigners();
				}
			}
			finally
			{
				jar.close();
			}
		}
		catch (IOException e)
		{
			Log.error(ENTNAME, e, "Cannot read the signers of " + entryPath + " in " + jarFile);
		}
		catch (SecurityException e)
		{
			Log.error(ENTNAME, e, "The signature of " + jarFile + " does not verify");
		}
		if (signers == null)
		{
			return new X509Certificate[0][];
		}
		// Example: three signers give three chains with allChains and one without; zero signers
		// give an empty array either way.
		int count = allChains ? signers.length : Math.min(1, signers.length);
		X509Certificate[][] chains = new X509Certificate[count][];
		for (int i = 0; i < count; i++)
		{
			List certs = signers[i].getSignerCertPath().getCertificates();
			// The certificate path's order is kept, with the signer's certificate first.
			chains[i] = (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
		}
		return chains;
	}
}
