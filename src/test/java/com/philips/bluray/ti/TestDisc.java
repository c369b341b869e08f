/*
 * Builds temporary disc directories and the binary files a test puts on them: id.bdmv, BDJOs, MPLS
 * playlists, sound.bdmv, JARs and signing keys. Each binary writer has header address or length
 * fields computed from the sizes of the parts that follow, so those parts are built in memory
 * first and their sizes written ahead of them. create and insert change the platform's current
 * disc through the bluray.vfs.root property, TIDatabase.clear and DiscManagerImpl.reset, so a test
 * calls them before anything reads the disc. Keys come from the JDK's keytool run as a separate
 * process; JARs are signed with JarSigner and, for the disc format, with Bouncy Castle's CMS
 * structures.
 */
package com.philips.bluray.ti;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipFile;

import javax.tools.ToolProvider;

import jdk.security.jarsigner.JarSigner;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * Test helper: a disc directory with its CERTIFICATE/id.bdmv, made the current disc of the
 * platform as the player does at a disc change (VFS root property, then TIDatabase.clear and
 * DiscManagerImpl.reset), and the JARs, BDJOs, playlists and keys a test puts on it.
 */
public class TestDisc
{
	public static File create() throws IOException
	{
		// a space in the path, as a disc's directory may have
		File root = Files.createTempDirectory("a disc").toFile();
		// Later writers put files into these directories without creating them; BDJO and PLAYLIST
		// are made by their own writers.
		new File(root, "CERTIFICATE").mkdirs();
		new File(root, "BDMV/JAR").mkdirs();
		new File(root, "BDMV/AUXDATA").mkdirs();
		// The database and disc manager are reset only after the property points at the new root,
		// so neither keeps state from an earlier disc.
		System.setProperty("bluray.vfs.root", root.getPath());
		TIDatabase.getInstance().clear();
		DiscManagerImpl.reset();
		return root;
	}

	/**
	 * Writes id.bdmv with the 16 bytes of discId (32 hex digits) and makes it the current disc.
	 */
	public static void insert(File root, String discId) throws IOException
	{
		// 60 bytes: the magic in 0 to 7, zeros up to 43, and the id in 44 to 59.
		byte[] data = new byte[60];
		System.arraycopy("BDID0200".getBytes("US-ASCII"), 0, data, 0, 8);
		for (int i = 0; i < 16; i++)
		{
			// Each byte is two hex digits, so digits 1a give 0x1a; an id shorter than 32 digits
			// throws StringIndexOutOfBoundsException, and a non hex digit throws
			// NumberFormatException.
			data[44 + i] = (byte) Integer.parseInt(discId.substring(2 * i, 2 * i + 2), 16);
		}
		Files.write(new File(root, "CERTIFICATE/id.bdmv").toPath(), data);
		// Reset after the write, so the database and disc manager read the new id.
		TIDatabase.getInstance().clear();
		DiscManagerImpl.reset();
	}

	public static void eject(File root)
	{
		// The disc manager is reset here, but the title database is not cleared.
		new File(root, "CERTIFICATE/id.bdmv").delete();
		DiscManagerImpl.reset();
	}

	/**
	 * Writes BDMV/JAR/<id>.jar with the manifest and the entries: names and their contents.
	 */
	public static File writeJar(File root, String id, Manifest manifest, String[] entries) throws IOException
	{
		File jar = new File(root, "BDMV/JAR/" + id + ".jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
		// entries alternates names and contents; an odd count throws on the missing last content.
		for (int i = 0; i < entries.length; i += 2)
		{
			out.putNextEntry(new JarEntry(entries[i]));
			// Contents are written as UTF-8; the manifest given to the stream's constructor is
			// written before any entry.
			out.write(entries[i + 1].getBytes("UTF-8"));
		}
		out.close();
		return jar;
	}

	/**
	 * @return the bytes of the hex digits (spaces ignored)
	 */
	public static byte[] hex(String digits)
	{
		// Spaces only group the digits. An odd number of digits drops the last one, so abc gives
		// the single byte 0xab.
		digits = digits.replace(" ", "");
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * Writes BDMV/BDJO/<id>.bdjo: the header with the start addresses of the six sections, then
	 * the sections (terminal info, app cache info, table of accessible playlists, application
	 * management table, key interest table, file access info), each with its length field.
	 */
	public static void writeBdjo(File root, String id, byte[]... sections) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("BDJO0200");
		// With six sections the header is 8 magic bytes, six 4 byte addresses and 16 zero bytes,
		// 48 in all, so the first section starts at 48 and each later one at the previous address
		// plus its length; a 14 byte first section puts the second at 62.
		int address = 48;
		for (int i = 0; i < sections.length; i++)
		{
			out.writeInt(address);
			address += sections[i].length;
		}
		out.write(new byte[16]);
		for (int i = 0; i < sections.length; i++)
		{
			out.write(sections[i]);
		}
		// Made here, because create does not make the BDJO directory.
		new File(root, "BDMV/BDJO").mkdirs();
		Files.write(new File(root, "BDMV/BDJO/" + id + ".bdjo").toPath(), bytes.toByteArray());
	}

	/**
	 * Writes the BDJO of a title without applications (HAVi configuration 1, no font, keys or
	 * files) with its table of accessible playlists.
	 */
	public static void writeBdjo(File root, String id, boolean accessToAll, boolean autostart, String... playLists) throws IOException
	{
		// The six sections in header order; the first is 14 bytes and the second 6, so the
		// playlist table starts at 48 + 14 + 6 = 68.
		writeBdjo(root, id, hex("0000000a 2a2a2a2a2a 10 00000000"), hex("00000002 0000"),
			playListTable(accessToAll, autostart, playLists), hex("00000002 0000"), hex("00000000"), hex("0000"));
	}

	/**
	 * Writes the BDJO of a title with the applications, whose JARs are its application cache
	 * (HAVi configuration 1, no font, every playlist accessible, no keys or files).
	 */
	public static void writeTitle(File root, String id, String[] jars, byte[]... apps) throws IOException
	{
		writeTitle(root, id, 1, jars, apps);
	}

	/**
	 * Writes the BDJO of a title with the HAVi configuration (1 to 6) and the applications.
	 */
	public static void writeTitle(File root, String id, int haviConfiguration, String[] jars, byte[]... apps) throws IOException
	{
		// The application cache section is a length, the JAR count and a zero byte, then one 12
		// byte entry per JAR: a byte 1, the JAR id, the pattern *.* and three zero bytes.
		ByteArrayOutputStream cache = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(cache);
		// The sum 1 + 5 + 3 + 3 = 12 assumes five character JAR ids; writeBytes keeps only the low
		// byte of each char.
		out.writeInt(2 + 12 * jars.length);
		out.writeByte(jars.length);
		out.writeByte(0);
		for (int i = 0; i < jars.length; i++)
		{
			out.writeByte(1);
			out.writeBytes(jars[i]);
			out.writeBytes("*.*");
			out.write(new byte[3]);
		}
		// The configuration becomes the high hex digit of its byte, so configuration 3 gives 0x30.
		writeBdjo(root, id, hex("0000000a 2a2a2a2a2a " + haviConfiguration + "0 00000000"), cache.toByteArray(), playListTable(true, false),
			applicationTable(apps), hex("00000000"), hex("0000"));
	}

	/**
	 * @return the table of accessible playlists section of a BDJO
	 */
	public static byte[] playListTable(boolean accessToAll, boolean autostart, String... names) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Four bytes of count, flags and padding, then 6 bytes per name, a five character name and
		// a zero byte; the length assumes five character names.
		out.writeInt(4 + 6 * names.length);
		// The count sits above the two flag bits: two names with autostart and no access to all
		// give 2 << 5 | 0x08 = 0x48.
		out.writeShort(names.length << 5 | (accessToAll ? 0x10 : 0) | (autostart ? 0x08 : 0));
		out.writeShort(0);
		for (int i = 0; i < names.length; i++)
		{
			out.writeBytes(names[i]);
			out.writeByte(0);
		}
		return bytes.toByteArray();
	}

	/**
	 * @return an application of the application management table of a BDJO, with profile 1.0.0,
	 *         priority 1, visible, named "App" in English, without icon
	 * @param controlCode 1 autostart, 2 present
	 * @param binding 0 unbound, 1 disc bound, 3 title and disc bound
	 */
	public static byte[] application(int controlCode, int org, int app, int binding, String base, String classPath,
		String initialClass, String... params) throws IOException
	{
		// The descriptor is built separately so that its size can be written ahead of it in the
		// entry.
		ByteArrayOutputStream descriptor = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(descriptor);
		out.writeInt(0);
		out.write(hex("1000 0001 01 00 00 00 01"));
		// The binding fills the top two bits, so binding 3 gives 0xc0 | 0x30 = 0xf0.
		out.writeByte(binding << 6 | 3 << 4);
		out.write(hex("0007 656e67 03 417070 00"));
		padded(out, "");
		out.writeShort(0);
		padded(out, base);
		padded(out, classPath);
		padded(out, initialClass);
		// The parameter block is a length byte, then each parameter's own length byte and text;
		// parameters a and bc give a length of 2 + 3 = 5.
		int length = 0;
		for (int i = 0; i < params.length; i++)
		{
			length += 1 + params[i].length();
		}
		out.writeByte(length);
		for (int i = 0; i < params.length; i++)
		{
			out.writeByte(params[i].length());
			out.writeBytes(params[i]);
		}
		// As in padded, a pad byte keeps the block at an even size: a length of 5 plus its own
		// byte is 6, so no pad is added.
		if (length % 2 == 0)
		{
			out.writeByte(0);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		out.writeByte(controlCode);
		out.writeByte(0x10);
		out.writeInt(org);
		out.writeShort(app);
		out.writeShort(0);
		// The size counts the descriptor only, not this entry header.
		out.writeInt(descriptor.size());
		descriptor.writeTo(out);
		return bytes.toByteArray();
	}

	private static void padded(DataOutputStream out, String s) throws IOException
	{
		// A length byte, the text, and a zero pad when the length is even, so each field takes an
		// even number of bytes: the empty string takes 2, and ab takes 4.
		out.writeByte(s.length());
		out.writeBytes(s);
		if (s.length() % 2 == 0)
		{
			out.writeByte(0);
		}
	}

	/**
	 * @return the application management table section of a BDJO with the applications
	 */
	public static byte[] applicationTable(byte[]... apps) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// The length field counts the count byte, the zero byte and all application entries, but
		// not itself.
		int length = 2;
		for (int i = 0; i < apps.length; i++)
		{
			length += apps[i].length;
		}
		out.writeInt(length);
		out.writeByte(apps.length);
		out.writeByte(0);
		for (int i = 0; i < apps.length; i++)
		{
			out.write(apps[i]);
		}
		return bytes.toByteArray();
	}

	/**
	 * @return the file access info section of a BDJO with the ';' separated paths
	 */
	public static byte[] fileAccessInfo(String paths) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeShort(paths.length());
		out.writeBytes(paths);
		// A pad byte follows an odd length so the section stays even: a;b takes 2 + 3 + 1 = 6
		// bytes.
		if (paths.length() % 2 == 1)
		{
			out.writeByte(0);
		}
		return bytes.toByteArray();
	}

	/**
	 * Writes BDMV/JAR/<id>.jar with the classes compiled from the sources, given as pairs of
	 * class name (without package) and source.
	 */
	public static File writeClassJar(File root, String id, String... classes) throws IOException
	{
		// Sources are compiled into a temporary directory, and only their class files are copied
		// into the JAR.
		File dir = Files.createTempDirectory("classes").toFile();
		// Two option arguments, plus one source path for each pair of name and source.
		String[] args = new String[classes.length / 2 + 2];
		args[0] = "-d";
		args[1] = dir.getPath();
		for (int i = 0; i < classes.length; i += 2)
		{
			File source = new File(dir, classes[i] + ".java");
			Files.write(source.toPath(), classes[i + 1].getBytes("UTF-8"));
			// Pair i, i + 1 fills slot i / 2 + 2, after -d and the directory.
			args[i / 2 + 2] = source.getPath();
		}
		// Null streams make the compiler use the standard streams; any nonzero result means the
		// sources failed to compile.
		if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args) != 0)
		{
			throw new IOException("Sources do not compile");
		}
		File jar = new File(root, "BDMV/JAR/" + id + ".jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (int i = 0; i < classes.length; i += 2)
		{
			// Entries sit at the JAR root, so the classes must be in the default package; only one
			// class file per listed name is copied, and any other class files compiled are left
			// out.
			out.putNextEntry(new JarEntry(classes[i] + ".class"));
			out.write(Files.readAllBytes(new File(dir, classes[i] + ".class").toPath()));
		}
		out.close();
		return jar;
	}

	/**
	 * Writes BDMV/PLAYLIST/<id>.mpls, a sequential playlist with a play item for each pair of in
	 * and out times (45 kHz ticks) of clip 00001, without marks or streams.
	 */
	public static void writeMpls(File root, String id, long... inOutTimes) throws IOException
	{
		writeMpls(root, id, 0, 0, new int[7], inOutTimes);
	}

	/**
	 * Writes BDMV/PLAYLIST/<id>.mpls as writeMpls does, each play item with a stream table of
	 * streams[k] streams of each kind (primary video, primary audio, PG subtitles, IG, secondary
	 * audio, secondary video, PiP subtitles); video streams have the video format (e.g. 6 1080p, 3
	 * 480p) and aspect ratio (2 4:3, 3 16:9) codes.
	 */
	public static void writeMpls(File root, String id, int videoFormat, int aspectRatio, int[] streams,
		long... inOutTimes) throws IOException
	{
		// Each stream: its entry (a stream of the clip, by PID) and its attributes.
		String[] attributes = { "1b%x%x%x00000", "8031656e67", "90656e6700", "91656e6700", "8031656e67", "1b%x%x%x00000",
			"90656e6700" };
		ByteArrayOutputStream stn = new ByteArrayOutputStream();
		// The stream table is two zero bytes, the seven counts and five zero bytes (14 bytes when
		// there are no streams), then each stream's entry and attributes, grouped by kind in count
		// order.
		stn.write(hex("0000"));
		for (int k = 0; k < 7; k++)
		{
			// write(int) keeps only the low byte, so each count must stay below 256.
			stn.write(streams[k]);
		}
		stn.write(new byte[5]);
		for (int k = 0; k < 7; k++)
		{
			for (int n = 0; n < streams[k]; n++)
			{
				stn.write(hex("09 01 1011 000000000000 05"));
				stn.write(hex(String.format(attributes[k], videoFormat, 6, aspectRatio)));
			}
		}
		// A play item is 2 length bytes, 32 fixed bytes (12 of clip, codec, connection and STC id,
		// 8 of times, 12 of masks and flags), 2 bytes of table length and the table; with no
		// streams that is 2 + 32 + 2 + 14 = 50.
		int item = 2 + 32 + 2 + stn.size();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		int items = inOutTimes.length / 2;
		// The play list starts after the 40 byte header and the 18 byte AppInfoPlayList.
		int playList = 40 + 18;
		out.writeBytes("MPLS0200");
		out.writeInt(playList);
		// The mark section follows the play list's 4 byte length, its 6 bytes of fields and the
		// items, so one item with no streams puts it at 58 + 10 + 50 = 118.
		out.writeInt(playList + 4 + 6 + item * items);
		out.writeInt(0);
		out.write(new byte[20]);
		// AppInfoPlayList: sequential, random access allowed
		out.write(hex("0000000e 00 01 0000 0000000000000000 8000"));
		// This length covers the 6 bytes of fields and the items, not its own 4 bytes.
		out.writeInt(6 + item * items);
		out.writeShort(0);
		out.writeShort(items);
		out.writeShort(0);
		for (int i = 0; i < items; i++)
		{
			// length, clip, codec, connection condition 1, STC id; times; UO mask, flags, still
			out.writeShort(item - 2);
			out.write(hex("3030303031 4d325453 0001 00"));
			// Times are cast to int, so they must fit in 32 bits.
			out.writeInt((int) inOutTimes[2 * i]);
			out.writeInt((int) inOutTimes[2 * i + 1]);
			out.write(hex("0000000000000000 00 00 0000"));
			out.writeShort(stn.size());
			out.write(stn.toByteArray());
		}
		// PlayListMark: none
		out.write(hex("00000002 0000"));
		new File(root, "BDMV/PLAYLIST").mkdirs();
		Files.write(new File(root, "BDMV/PLAYLIST/" + id + ".mpls").toPath(), bytes.toByteArray());
	}

	/**
	 * @return the bytes of a sound.bdmv with sounds of silence, 16 bits at 48 kHz: for each, its
	 *         channels (1 or 2) and number of frames
	 */
	public static byte[] sounds(int... channelsAndFrames) throws IOException
	{
		// Channels and frames come in pairs; an odd trailing value is ignored.
		int n = channelsAndFrames.length / 2;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeBytes("BCLK0200");
		// Sound data starts after the 40 byte header, the 4 byte length, the 2 byte count and 10
		// bytes per entry, so one sound gives 56.
		out.writeInt(46 + 10 * n);
		out.writeInt(0);
		out.write(new byte[24]);
		out.writeInt(2 + 10 * n);
		out.writeShort(n);
		int offset = 0;
		for (int i = 0; i < n; i++)
		{
			int channels = channelsAndFrames[2 * i];
			out.writeByte((channels == 2 ? 0x31 : 0x11));
			out.writeByte(0x40);
			out.writeInt(offset);
			out.writeInt(channelsAndFrames[2 * i + 1]);
			// Each frame holds 2 bytes per channel: 100 stereo frames take 400 bytes, so the next
			// sound starts at offset 400.
			offset += channelsAndFrames[2 * i + 1] * channels * 2;
		}
		// All sample data is zero bytes, which is why the sounds are silent.
		out.write(new byte[offset]);
		return bytes.toByteArray();
	}

	/**
	 * Writes BDMV/AUXDATA/sound.bdmv with the sounds (see sounds).
	 */
	public static void writeSounds(File root, int... channelsAndFrames) throws IOException
	{
		Files.write(new File(root, "BDMV/AUXDATA/sound.bdmv").toPath(), sounds(channelsAndFrames));
	}

	/**
	 * A new RSA key with a self-signed certificate of the distinguished name, made by keytool.
	 */
	public static KeyStore.PrivateKeyEntry newKey(String dname) throws Exception
	{
		File store = newStore();
		// The certificate is valid for 30 days from its creation.
		keytool(store, "-genkeypair", "-alias", "key", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", dname);
		return entry(store, "key");
	}

	/**
	 * A root CA key and a leaf key that it certifies, made by keytool with SHA1withRSA, as disc
	 * signing keys are. Returns the root's and the leaf's entries; the leaf's chain is leaf, root.
	 */
	public static KeyStore.PrivateKeyEntry[] newChain(String rootName, String leafName) throws Exception
	{
		File store = newStore();
		// bc:c marks the root as a CA, so the leaf's chain can be built from it.
		keytool(store, "-genkeypair", "-alias", "root", "-keyalg", "RSA", "-sigalg", "SHA1withRSA", "-validity", "30", "-dname", rootName, "-ext", "bc:c");
		keytool(store, "-genkeypair", "-alias", "leaf", "-keyalg", "RSA", "-sigalg", "SHA1withRSA", "-validity", "30", "-dname", leafName);
		// The root signs the leaf's request, and the reply, imported under the leaf's alias,
		// replaces the leaf's self-signed certificate with the chain leaf, root.
		keytool(store, "-certreq", "-alias", "leaf", "-file", store + ".csr");
		keytool(store, "-gencert", "-alias", "root", "-sigalg", "SHA1withRSA", "-validity", "30", "-infile", store + ".csr", "-outfile", store + ".crt");
		keytool(store, "-importcert", "-noprompt", "-alias", "leaf", "-file", store + ".crt");
		return new KeyStore.PrivateKeyEntry[] { entry(store, "root"), entry(store, "leaf") };
	}

	private static File newStore() throws IOException
	{
		File store = File.createTempFile("keys", ".p12");
		// The file is deleted because keytool refuses an existing empty keystore file; with the
		// path free, it creates the store itself.
		store.delete();
		return store;
	}

	private static void keytool(File store, String... args) throws Exception
	{
		// The command is the keytool path, the arguments and six store options, which needs
		// args.length + 7 slots.
		String[] command = new String[args.length + 7];
		command[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, command, 1, args.length);
		System.arraycopy(new String[] { "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret" }, 0, command, args.length + 1, 6);
		// Errors are merged into the output, and the output is read to its end before waitFor, so
		// the process cannot block on a full pipe; the text is kept for the exception message.
		Process keytool = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(keytool.getInputStream().readAllBytes());
		if (keytool.waitFor() != 0)
		{
			throw new IOException("keytool failed: " + output);
		}
	}

	private static KeyStore.PrivateKeyEntry entry(File store, String alias) throws Exception
	{
		KeyStore keys = KeyStore.getInstance(store, "secret".toCharArray());
		// The store password also protects each key, as keytool sets it for PKCS12.
		return (KeyStore.PrivateKeyEntry) keys.getEntry(alias, new KeyStore.PasswordProtection("secret".toCharArray()));
	}

	/**
	 * Signs the JAR in place with the key, its digest algorithm (e.g. "SHA-1") and signature
	 * algorithm (e.g. "SHA1withRSA"), as jarsigner does.
	 */
	public static void sign(File jar, KeyStore.PrivateKeyEntry key, String digest, String algorithm) throws Exception
	{
		JarSigner signer = new JarSigner.Builder(key.getPrivateKey(),
			CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(key.getCertificateChain())))
			.digestAlgorithm(digest).signatureAlgorithm(algorithm).build();
		// JarSigner reads the open ZipFile while it writes, so the result goes to a side file that
		// replaces the JAR only after both streams are closed.
		File signed = new File(jar.getPath() + ".signed");
		ZipFile in = new ZipFile(jar);
		OutputStream out = new FileOutputStream(signed);
		signer.sign(in, out);
		out.close();
		in.close();
		Files.move(signed.toPath(), jar.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Signs the JAR in place with the key as a disc's JAR is (SHA-1, SHA1withRSA): its signature
	 * file has the BD-J attributes (BDJ-Signature-Version 1.0, SHA1-Digest-Manifest), which
	 * jarsigner does not write, and the signature block signs it directly.
	 */
	public static void signForDisc(File jar, KeyStore.PrivateKeyEntry key) throws Exception
	{
		sign(jar, key, "SHA-1", "SHA1withRSA");
		// A zip file system edits the signed JAR in place, and its changes are written when it
		// closes; the ClassLoader cast selects that overload, since a bare null would be
		// ambiguous.
		FileSystem zip = FileSystems.newFileSystem(jar.toPath(), (ClassLoader) null);
		Path sf = zip.getPath("META-INF/SIGNER.SF");
		String text = new String(Files.readAllBytes(sf), "UTF-8");
		// The SF text is parsed as a manifest only to read the manifest digest that jarsigner
		// wrote.
		String manifest = new Manifest(new ByteArrayInputStream(text.getBytes("UTF-8"))).getMainAttributes().getValue("SHA-1-Digest-Manifest");
		// The index of the second line, just after the first header line; the two BD-J attributes
		// are inserted there with CRLF line ends.
		int line = text.indexOf("\r\n") + 2;
		byte[] bytes = (text.substring(0, line) + "BDJ-Signature-Version: 1.0\r\nSHA1-Digest-Manifest: " + manifest + "\r\n" + text.substring(line)).getBytes("UTF-8");
		Files.write(sf, bytes);
		// The edited SF is signed as written, because jarsigner's signature block covers the old
		// text.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(key.getPrivateKey());
		signature.update(bytes);
		X509Certificate leaf = (X509Certificate) key.getCertificate();
		AlgorithmIdentifier sha1 = new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1);
		ASN1EncodableVector certs = new ASN1EncodableVector();
		for (int i = 0; i < key.getCertificateChain().length; i++)
		{
			certs.add(org.bouncycastle.asn1.x509.Certificate.getInstance(key.getCertificateChain()[i].getEncoded()));
		}
		// There are no signed attributes, so the signature covers the SF bytes themselves; the
		// signer is named by the leaf's issuer and serial.
		SignerInfo signer = new SignerInfo(new SignerIdentifier(new IssuerAndSerialNumber(X500Name.getInstance(leaf.getIssuerX500Principal().getEncoded()),
			leaf.getSerialNumber())), sha1, (ASN1Set) null, new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption),
			new DEROctetString(signature.sign()), (ASN1Set) null);
		// Content type data with no content: the SF stays in the JAR and the block only signs it,
		// carrying the whole certificate chain.
		SignedData data = new SignedData(new DERSet(sha1), new ContentInfo(CMSObjectIdentifiers.data, null), new DERSet(certs), null, new DERSet(signer));
		Files.write(zip.getPath("META-INF/SIGNER.RSA"), new ContentInfo(CMSObjectIdentifiers.signedData, data).getEncoded());
		// Closing writes the changed SF and the new signature block back into the JAR.
		zip.close();
	}
}
