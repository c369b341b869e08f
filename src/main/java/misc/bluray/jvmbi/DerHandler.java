/*
 * Decodes a DER IssuerAndSerialNumber with Bouncy Castle at construction. It then gives the issuer
 * as an X500Principal and the serial number as a BigInteger.
 */
package misc.bluray.jvmbi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.Principal;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;

/**
 * A DER encoded IssuerAndSerialNumber: the issuer name and serial number of a certificate.
 */
public class DerHandler
{
	private final IssuerAndSerialNumber issuerAndSerial;

	public DerHandler(byte[] der) throws IOException
	{
		try
		{
			issuerAndSerial = IssuerAndSerialNumber.getInstance(der);
		}
		catch (IllegalArgumentException e)
		{
			// Decoding failures arrive as IllegalArgumentException and are rethrown as
			// IOException, so callers handle a single checked type.
			throw new IOException("Not an IssuerAndSerialNumber: " + e.getMessage());
		}
	}

	public Principal getIssuerName() throws IOException
	{
		// Re-encodes the issuer name and builds the principal from those bytes; getEncoded may
		// throw IOException.
		return new X500Principal(issuerAndSerial.getName().getEncoded());
	}

	public BigInteger getSerialNumber()
	{
		return issuerAndSerial.getSerialNumber().getValue();
	}
}
