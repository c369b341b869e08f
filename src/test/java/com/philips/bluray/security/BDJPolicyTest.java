/*
 * Checks which of two permissions an xlet's code is granted when the platform policy decides. Four
 * JARs each hold a class compiled from CHECKS and a permission request file asking for application
 * lifecycle control. They differ in signing: signed for the disc, unsigned, signed without the
 * BD-J attributes, and signed with the request file changed afterwards. After the policy is
 * initialized, each class is loaded by its own BDJClassLoader and its call() reports, in order,
 * the AppsControlPermission result and then the file read result. Only the properly signed,
 * unchanged JAR is granted the lifecycle permission, while the data read is granted to all four
 * through the title's BDJO.
 */
package com.philips.bluray.security;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.dvb.application.AppID;
import org.junit.Test;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.ti.TestDisc;

/**
 * An xlet's permissions, as the JVM asks the platform's policy when the xlet's code checks them.
 */
public class BDJPolicyTest
{
	/** an xlet's code that tells which of the two permissions it has */
	private static final String CHECKS = " implements java.util.concurrent.Callable {"
		+ "  public Object call() { return check(new org.dvb.application.AppsControlPermission()) + \" \""
		+ "    + check(new java.io.FilePermission(System.getProperty(\"bluray.vfs.root\") + \"/data/x\", \"read\")); }"
		+ "  static String check(java.security.Permission p) {"
		+ "    try { java.security.AccessController.checkPermission(p); return \"granted\"; }"
		+ "    catch (SecurityException e) { return \"denied\"; } } }";

	@Test
	public void aSignedXletGetsWhatItsFileRequestsAndAnUnsignedOneDoesNot() throws Exception
	{
		File disc = TestDisc.create();
		TestDisc.insert(disc, "000000000000000000000000000000a5");
		// keys[0] is the root, written below as the disc's root certificate, and keys[1] is the
		// leaf that signs.
		KeyStore.PrivateKeyEntry[] keys = TestDisc.newChain("CN=Root CA, O=Studio.00000001", "CN=Leaf, O=Studio.00000001");
		Files.write(new File(disc, "CERTIFICATE/app.discroot.crt").toPath(), keys[0].getCertificate().getEncoded());
		File signed = xletJar(disc, 1, "Signed");
		TestDisc.signForDisc(signed, keys[1]);
		File unsigned = xletJar(disc, 2, "Unsigned");
		// jarsigner's signature file lacks the BD-J attributes
		File jarsigner = xletJar(disc, 3, "Jarsigner");
		TestDisc.sign(jarsigner, keys[1], "SHA-1", "SHA1withRSA");
		// the permission request file is replaced after signing
		File changed = xletJar(disc, 4, "Changed");
		TestDisc.signForDisc(changed, keys[1]);
		// The rewritten file adds a userpreferences request, so the request file in the JAR is no
		// longer the one that was signed.
		addEntry(changed, "bluray.Changed.perm", prf(4).replace("<applifecyclecontrol", "<userpreferences read=\"true\"/><applifecyclecontrol"));
		// the title's BDJO lets its xlets read the data directory
		BDJOPermissions.getInstance().setAccessibleFilesAndDirs(Collections.singletonList(disc + "/data"), Collections.emptyList());
		// The policy is initialized only after the disc, the JARs and the BDJO file permissions
		// are in place.
		BDJPolicy.init();

		// Each result reads as the lifecycle permission, then the read of the data file.
		assertEquals("granted granted", run(signed, 1, "Signed"));
		assertEquals("denied granted", run(unsigned, 2, "Unsigned"));
		assertEquals("denied granted", run(jarsigner, 3, "Jarsigner"));
		assertEquals("denied granted", run(changed, 4, "Changed"));
	}

	/**
	 * @return BDMV/JAR/0000&lt;app - 1&gt;.jar with the xlet and its permission request file
	 */
	private static File xletJar(File disc, int app, String xlet) throws Exception
	{
		// App n goes into JAR 0000(n−1): app 1 writes 00000 and app 4 writes 00003.
		File jar = TestDisc.writeClassJar(disc, "0000" + (app - 1), xlet, "@SuppressWarnings(\"removal\") public class " + xlet + CHECKS);
		addEntry(jar, "bluray." + xlet + ".perm", prf(app));
		return jar;
	}

	private static Object run(File jar, int app, String xlet) throws Exception
	{
		// The context's AppID has organisation 1 and the given application number, matching the
		// orgid and appid of the request file in the JAR.
		BDJClassLoader loader = new BDJClassLoader(new URL[] { jar.toURL() }, new AppContext(new AppID(1, app), "0000" + (app - 1)));
		return ((Callable) loader.loadClass(xlet).getDeclaredConstructor().newInstance()).call();
	}

	private static String prf(int app)
	{
		// The appid is built as 0x000 followed by the number, for example 0x0004 for app 4; only
		// one-digit numbers give four hex digits.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE permissionrequestfile PUBLIC \"-//BDA//DTD BD-J Security Permission Request File 1.0//EN\" \"http://www.blu-raydisc.info/bdj/permissionrequestfile.dtd\">\n"
			+ "<permissionrequestfile orgid=\"0x00000001\" appid=\"0x000" + app + "\">\n"
			+ "  <applifecyclecontrol value=\"true\"/>\n</permissionrequestfile>\n";
	}

	private static void addEntry(File jar, String name, String content) throws Exception
	{
		// The JAR is opened as a zip file system; closing it writes the new entry back into the
		// file.
		FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + jar.toURI()), Collections.emptyMap());
		Files.write(zip.getPath(name), content.getBytes("UTF-8"));
		zip.close();
	}
}
