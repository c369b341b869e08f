/*
 * Signs a disc JAR once, before all tests, with a leaf of organisation 1 whose chain goes up to a
 * root of organisation 2 that is stored as the disc root. It keeps the signature file and
 * signature block bytes in static fields. Each test calls updateDisc and then checkJar before it
 * asks the handler to trust a chain or build one, because addCertificates and CertificateChain
 * work on the signatures checked for the JAR. checkJar, keys and jar are public and static, so
 * other classes can reach the signed JAR too.
 */
package com.philips.bluray.security.certificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.x500.X500Name;
import org.dvb.application.AppID;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.ti.TestDisc;

/**
 * A disc JAR signed as BD-J discs are (SHA-1, SHA1withRSA), by a leaf of organisation 1 whose
 * root is the disc's root certificate.
 */
public class CertificateHandlerTest
{
	/**
	 * keys[0] holds the root certificate and keys[1] the leaf, whose certificate chain is what
	 * gets trusted.
	 */
	private static KeyStore.PrivateKeyEntry[] keys;

	private static String jar;

	/**
	 * The bytes of the JAR's signature file, a text manifest of digests.
	 */
	private static byte[] sf;

	/**
	 * The bytes of the JAR's signature block, a CMS ContentInfo of signed data.
	 */
	private static byte[] block;

	@BeforeClass
	public static void signedDiscJar() throws Exception
	{
		File disc = TestDisc.create();
		TestDisc.insert(disc, "00000000000000000000000000000abc");
		keys = TestDisc.newChain("CN=Root CA, O=Grantor.00000002", "CN=Leaf, O=Studio.00000001");
		Files.write(new File(disc, "CERTIFICATE/app.discroot.crt").toPath(), keys[0].getCertificate().getEncoded());
		File file = TestDisc.writeJar(disc, "00000", new Manifest(), new String[] { "Main.class", "code" });
		TestDisc.signForDisc(file, keys[1]);
		jar = file.getPath();
		JarFile signed = new JarFile(file);
		// Keeps the .SF and .RSA entries of the signature directory; if there were several, the
		// last one read would win.
		for (JarEntry entry : Collections.list(signed.entries()))
		{
			if (entry.getName().endsWith(".SF"))
			{
				sf = signed.getInputStream(entry).readAllBytes();
			}
			if (entry.getName().endsWith(".RSA"))
			{
				block = signed.getInputStream(entry).readAllBytes();
			}
		}
		signed.close();
	}

	/**
	 * The signature files of the JAR are checked and its signature block kept for the JAR, as the
	 * application class loader does before it trusts the JAR.
	 */
	public static void checkJar() throws Exception
	{
		CertificateHandler handler = CertificateHandler.getInstance();
		// The signature files are checked before the signature blocks, and both are keyed by the
		// JAR's path.
		assertTrue(handler.checkSignatures(Collections.singletonList(sf), jar));
		assertTrue(handler.checkSignatureBlocks(Collections.singletonList(block), jar));
	}

	public static KeyStore.PrivateKeyEntry[] keys()
	{
		return keys;
	}

	public static String jar()
	{
		return jar;
	}

	@Test
	public void thePlatformTrustsASignedXletJar() throws Exception
	{
		CertificateHandler handler = CertificateHandler.getInstance();
		handler.updateDisc();
		checkJar();
		Certificate[] chain = keys[1].getCertificateChain();
		// The AppID has organisation 1, matching the leaf's organisation, and the locator is the
		// file URL that getCertificates is asked with afterwards.
		assertTrue(handler.addCertificates(chain, "file:" + jar, false, new AppID(1, 0x4001)));
		assertArrayEquals(chain, handler.getCertificates("file:" + jar));
	}

	@Test
	public void aCredentialsGrantorIsFoundInTheSignatureBlock() throws Exception
	{
		CertificateHandler.getInstance().updateDisc();
		checkJar();
		X509Certificate root = (X509Certificate) keys[0].getCertificate();
		// A code source for the Main.class entry inside the signed JAR, from which the chain is
		// built.
		BDJCodeSource source = new BDJCodeSource(new File(jar).toURI().toURL(), null, "file:" + jar + "!/Main.class", "Main.class");
		CertificateChain chain = new CertificateChain(source);
		// findCertificate looks a certificate up by its DER issuer and serial; looking up the leaf
		// must not change the root the chain reports.
		assertEquals(root, chain.findCertificate(issuerAndSerial(root)));
		assertEquals(root, chain.getRootCertificate());
		X509Certificate leaf = (X509Certificate) keys[1].getCertificate();
		assertEquals(leaf, chain.findCertificate(issuerAndSerial(leaf)));
		assertEquals(root, chain.getRootCertificate());
	}

	@Test
	public void untrustedSignaturesAreRefused() throws Exception
	{
		CertificateHandler handler = CertificateHandler.getInstance();
		handler.updateDisc();
		// jarsigner's signature file lacks the BD-J version
		byte[] jarsignerSF = new String(sf, "UTF-8").replace("BDJ-Signature-Version: 1.0\r\n", "").getBytes("UTF-8");
		assertFalse(handler.checkSignatures(Collections.singletonList(jarsignerSF), jar));

		// The block is rebuilt with the same signer info twice; a block with two signers throws
		// SecurityException rather than returning false.
		SignedData data = SignedData.getInstance(ContentInfo.getInstance(block).getContent());
		ASN1Encodable signer = data.getSignerInfos().getObjectAt(0);
		SignedData twoSigners = new SignedData(data.getDigestAlgorithms(), data.getEncapContentInfo(),
			data.getCertificates(), data.getCRLs(), new DERSet(new ASN1Encodable[] { signer, signer }));
		byte[] twoSignerBlock = new ContentInfo(ContentInfo.signedData, twoSigners).getEncoded();
		try
		{
			handler.checkSignatureBlocks(Collections.singletonList(twoSignerBlock), jar);
			fail("a block with two signers");
		}
		catch (SecurityException expected)
		{
		}

		Certificate[] chain = keys[1].getCertificateChain();
		try
		{
			// The leaf belongs to organisation 1, so trusting it for an application of
			// organisation 2 throws.
			handler.addCertificates(chain, "file:/disc/BDMV/JAR/00001.jar", false, new AppID(2, 0x4001));
			fail("a leaf of another organisation");
		}
		catch (SecurityException expected)
		{
		}

		// This chain goes up to a root that is not the disc's root; addCertificates returns false
		// for it instead of throwing.
		KeyStore.PrivateKeyEntry[] other = TestDisc.newChain("CN=Other CA, O=Other.00000001", "CN=Leaf, O=Studio.00000001");
		assertFalse(handler.addCertificates(other[1].getCertificateChain(), "file:/disc/BDMV/JAR/00002.jar", false, new AppID(1, 0x4001)));
	}

	/**
	 * Encodes the DER SEQUENCE of the issuer name and the serial number, the issuer-and-serial
	 * form that CMS uses to name a signer's certificate.
	 */
	public static byte[] issuerAndSerial(X509Certificate cert) throws Exception
	{
		List fields = Arrays.asList(new ASN1Encodable[] {
			X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), new ASN1Integer(cert.getSerialNumber()) });
		return new DERSequence((ASN1Encodable[]) fields.toArray(new ASN1Encodable[2])).getEncoded();
	}
}
