/*
 * Tests that a disc's right to go online follows its online files. Each test writes online.crt,
 * online.sig and a CRL onto a disc directory, signed with RSA keys made once for the class, and
 * then asks CertfiedNetworkManager whether the network and AACS online may be used. makeKeys must
 * run first, because the disc directory and both key pairs are static and every test and helper
 * shares them. clean then removes the files a test leaves, including the player's kept online.crl
 * in the working directory, so no CRL carries over from one test to the next.
 */
package com.philips.bluray.security.online;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.ti.TestDisc;

/**
 * The online files of a disc, made with the test's own BDA and content owner keys. The player
 * keeps the BDA public key (bda_root.crt) and its copy of the CRL (online.crl) in its working
 * directory.
 */
public class CertfiedNetworkManagerTest
{
	private static File disc;

	/**
	 * Signs online.crt and every CRL; its modulus, written as bda_root.crt, is what the player
	 * checks those signatures against.
	 */
	private static KeyPair bda;

	/**
	 * The content owner whose modulus every online.crt holds, so online.sig verifies only when
	 * this key signs it.
	 */
	private static KeyPair owner;

	private static final byte[] DISC_ROOT = "the disc's app.discroot.crt".getBytes();

	@BeforeClass
	public static void makeKeys() throws Exception
	{
		disc = TestDisc.create();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		bda = generator.generateKeyPair();
		owner = generator.generateKeyPair();
		// This is a relative path, so the file goes to the working directory and not to the disc.
		Files.write(new File("bda_root.crt").toPath(), modulus(bda));
	}

	@Before
	public void clean()
	{
		// The player's kept CRL is removed first, so a test never sees the copy an earlier test
		// made.
		new File("online.crl").delete();
		String[] files = { "online.crt", "online.sig", "online.crl", "app.discroot.crt" };
		for (int i = 0; i < files.length; i++)
		{
			new File(disc, "CERTIFICATE/" + files[i]).delete();
		}
	}

	@Test
	public void aCorrectlySignedDiscMayGoOnline() throws Exception
	{
		TestDisc.insert(disc, "0000000000000000000000000000000a");
		writeOnlineFiles(1, owner.getPrivate());
		// This CRL revokes owner 2, not owner 1, which online.crt names, so the disc passes.
		byte[] crl = crl(1, 2);
		write("online.crl", crl);

		CertfiedNetworkManager manager = CertfiedNetworkManager.getInstance();
		assertEquals(true, manager.isNetworkConnectionAllowed());
		assertEquals(true, manager.isAacsOnlineAllowed());
		// the player keeps the newer CRL of the disc, and the disc's file stays as it was
		assertArrayEquals(crl, Files.readAllBytes(new File("online.crl").toPath()));
		assertArrayEquals(crl, Files.readAllBytes(new File(disc, "CERTIFICATE/online.crl").toPath()));
	}

	@Test
	public void aDiscWithoutOnlineFilesMayUseTheNetworkButNotAacsOnline() throws Exception
	{
		TestDisc.insert(disc, "0000000000000000000000000000000b");
		CertfiedNetworkManager manager = CertfiedNetworkManager.getInstance();
		assertEquals(true, manager.isNetworkConnectionAllowed());
		assertEquals(false, manager.isAacsOnlineAllowed());
	}

	@Test
	public void tamperedRevokedOrMissingDiscsMayNotGoOnline() throws Exception
	{
		CertfiedNetworkManager manager = CertfiedNetworkManager.getInstance();

		// signed by another key than the one online.crt names
		TestDisc.insert(disc, "0000000000000000000000000000000c");
		// online.crt still holds the owner's modulus, so a signature made with the BDA key does
		// not verify.
		writeOnlineFiles(3, bda.getPrivate());
		write("online.crl", crl(1, 4));
		assertEquals(false, manager.isNetworkConnectionAllowed());
		assertEquals(false, manager.isAacsOnlineAllowed());

		// the content owner is revoked
		TestDisc.insert(disc, "0000000000000000000000000000000d");
		writeOnlineFiles(5, owner.getPrivate());
		// Version 2 revokes owner 5, the very owner that online.crt names.
		write("online.crl", crl(2, 5));
		assertEquals(false, manager.isNetworkConnectionAllowed());
		assertEquals(false, manager.isAacsOnlineAllowed());

		// With id.bdmv gone there is no current disc, and both answers are expected to be false.
		TestDisc.eject(disc);
		assertEquals(false, manager.isNetworkConnectionAllowed());
		assertEquals(false, manager.isAacsOnlineAllowed());
	}

	/**
	 * online.crt for content owner ownerId, signed by the BDA key, and online.sig, signed by
	 * sigKey over app.discroot.crt and the header of online.sig.
	 */
	private static void writeOnlineFiles(int ownerId, PrivateKey sigKey) throws Exception
	{
		// Layout by offset: the magic at 0, two ints at 40, the name at 80, the owner's 256 byte
		// modulus from 336 to 591, and the BDA signature over bytes 0 to 591 at 592; 592 + 256 =
		// 848, the buffer's size.
		ByteBuffer crt = ByteBuffer.allocate(848);
		crt.put("OCRT0200".getBytes()).position(40);
		crt.putInt(1).putInt(ownerId).position(80);
		crt.put("Test Studio".getBytes()).position(336);
		crt.put(modulus(owner));
		crt.put(sign(bda.getPrivate(), crt.array(), 0, 592));
		write("online.crt", crt.array());
		write("app.discroot.crt", DISC_ROOT);

		// 296 is a 40 byte header, of which only the magic is set, plus a 256 byte signature at
		// 40.
		ByteBuffer sig = ByteBuffer.allocate(296);
		sig.put("OSIG0200".getBytes()).position(40);
		// The header is copied after its magic is written, so the signed bytes end with exactly
		// the 40 bytes the file holds.
		byte[] signed = new byte[DISC_ROOT.length + 40];
		System.arraycopy(DISC_ROOT, 0, signed, 0, DISC_ROOT.length);
		System.arraycopy(sig.array(), 0, signed, DISC_ROOT.length, 40);
		sig.put(sign(sigKey, signed, 0, signed.length));
		write("online.sig", sig.array());
	}

	/**
	 * A CRL of the given version, signed by the BDA key, revoking the content owner revokedId.
	 */
	private static byte[] crl(int version, int revokedId) throws Exception
	{
		// Layout: the magic at 0, version and count at 40, one 8 byte entry at 48, then the
		// signature over the first 56 bytes at 56, 312 bytes in all.
		ByteBuffer crl = ByteBuffer.allocate(40 + 8 + 8 + 256);
		crl.put("OCRL0200".getBytes()).position(40);
		crl.putInt(version).putInt(1);
		crl.putInt(revokedId).putShort((short) 0).putShort((short) 100);
		crl.put(sign(bda.getPrivate(), crl.array(), 0, 56));
		return crl.array();
	}

	private static byte[] sign(PrivateKey key, byte[] data, int offset, int length) throws Exception
	{
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key);
		signature.update(data, offset, length);
		return signature.sign();
	}

	/**
	 * The 256 bytes of a 2048 bit modulus, as the files hold it.
	 */
	private static byte[] modulus(KeyPair keys)
	{
		// A 2048 bit modulus has its top bit set, so toByteArray returns 257 bytes with a zero
		// sign byte first; copying the last 256 drops that byte.
		BigInteger n = ((RSAPublicKey) keys.getPublic()).getModulus();
		byte[] bytes = n.toByteArray();
		byte[] result = new byte[256];
		System.arraycopy(bytes, bytes.length - 256, result, 0, 256);
		return result;
	}

	private static void write(String name, byte[] data) throws Exception
	{
		// Every name goes under the disc's CERTIFICATE directory, and an existing file there is
		// replaced.
		Files.write(new File(disc, "CERTIFICATE/" + name).toPath(), data);
	}
}
