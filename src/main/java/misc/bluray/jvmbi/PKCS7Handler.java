/*
 * Parses a signed JAR's PKCS#7 block once, in the constructor, into a SignedData and an array of
 * JDK X509Certificates; the getters only read these final fields afterwards. Parse failures from
 * the ASN.1 layer or the certificate factory are turned into PKCS7Exception, while read errors on
 * the stream stay IOException. Signer details always come from the first SignerInfo.
 */
package misc.bluray.jvmbi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;

/**
 * The parsed PKCS#7 signature block of a signed JAR (META-INF/*.RSA): a ContentInfo holding a
 * SignedData. It parses only; it does not check the signature.
 */
public class PKCS7Handler
{
	private final String contentType;

	private final SignedData signedData;

	private final X509Certificate[] certificates;

	public PKCS7Handler(InputStream in) throws PKCS7Exception, IOException
	{
		// Only one ASN.1 object is read from the stream, and readObject returns null at end of
		// input, which is reported as an empty block.
		ASN1Primitive block = new ASN1InputStream(in).readObject();
		if (block == null)
		{
			throw new PKCS7Exception("Empty signature block");
		}
		try
		{
			ContentInfo info = ContentInfo.getInstance(block);
			contentType = info.getContentType().getId();
			// The content is parsed as SignedData whatever the content type says; getContentType
			// lets callers check the OID.
			signedData = SignedData.getInstance(info.getContent());
			List certs = new ArrayList();
			ASN1Set set = signedData.getCertificates();
			// A block with no certificates set gives an empty array, not null.
			if (set != null)
			{
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				for (Enumeration e = set.getObjects(); e.hasMoreElements();)
				{
					// Each entry is re-encoded and parsed by the JDK's X.509 factory, so the
					// stored certificates are standard X509Certificate objects.
					byte[] encoded = ((org.bouncycastle.asn1.ASN1Encodable) e.nextElement()).toASN1Primitive().getEncoded();
					certs.add(factory.generateCertificate(new ByteArrayInputStream(encoded)));
				}
			}
			certificates = (X509Certificate[]) certs.toArray(new X509Certificate[certs.size()]);
		}
		catch (IllegalArgumentException e)
		{
			// The getInstance methods reject a structure of the wrong shape with
			// IllegalArgumentException.
			throw new PKCS7Exception("Not a PKCS#7 SignedData: " + e.getMessage());
		}
		catch (GeneralSecurityException e)
		{
			throw new PKCS7Exception("Invalid certificate in the signature block: " + e.getMessage());
		}
	}

	/**
	 * @return the OID of the block's content type, e.g. "1.2.840.113549.1.7.2" for SignedData
	 */
	public String getContentType()
	{
		return contentType;
	}

	/**
	 * @return the SignedData version
	 */
	public int getVersion()
	{
		// intValueExact fails instead of truncating when the version does not fit in an int.
		return signedData.getVersion().intValueExact();
	}

	public int getSignerInfoCount()
	{
		return signedData.getSignerInfos().size();
	}

	/**
	 * @return the version of the first SignerInfo
	 */
	public int getSignerInfoVersion()
	{
		return getSignerInfo().getVersion().intValueExact();
	}

	/**
	 * @return the digest algorithm of the first SignerInfo: "SHA1" for SHA-1, else its OID
	 */
	public String getSignerAlgorithm()
	{
		String oid = getSignerInfo().getDigestAlgorithm().getAlgorithm().getId();
		// Only the OIW SHA-1 identifier is turned into a name; any other digest comes back as its
		// dotted OID.
		return OIWObjectIdentifiers.idSHA1.getId().equals(oid) ? "SHA1" : oid;
	}

	public X509Certificate[] getCertificates()
	{
		// Returns a copy of the array, so callers cannot replace or reorder the stored entries;
		// the certificate objects themselves are shared.
		return (X509Certificate[]) certificates.clone();
	}

	/**
	 * @return the certificate of the block with the serial number and issuer, or null
	 */
	public X509Certificate getCertificate(BigInteger serial, Principal issuer) throws IOException, GeneralSecurityException
	{
		for (int i = 0; i < certificates.length; i++)
		{
			// The first certificate whose serial and issuer both match is returned.
			// X500Principal.equals matches only another X500Principal, so an issuer of any other
			// Principal class never matches.
			if (certificates[i].getSerialNumber().equals(serial)
				&& certificates[i].getIssuerX500Principal().equals(issuer))
			{
				return certificates[i];
			}
		}
		return null;
	}

	private SignerInfo getSignerInfo()
	{
		// Needs at least one SignerInfo; callers can check getSignerInfoCount first.
		return SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
	}
}
