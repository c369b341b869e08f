package com.philips.bluray.security.certificate;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;

/**
 * The trusted root certificates of the disc in the player: the certificates of its
 * CERTIFICATE/app.discroot.crt.
 */
public class RootCertificateList
{
	private static final RootCertificateList instance = new RootCertificateList();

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
}
