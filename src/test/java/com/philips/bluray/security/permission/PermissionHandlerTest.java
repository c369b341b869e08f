/*
 * Tests how PermissionHandler turns a permission request file into the permissions granted to the
 * xlet with org 1 and app 0x4001. signedXlet prepares a signed disc JAR through
 * CertificateHandlerTest, points the persistent storage root at a new temporary directory and
 * builds the code source from that JAR; all tests share these. permissions writes a request file
 * from one template and hands it to a new handler, and credential adds a persistent file
 * credential signed with the disc's root key. The tests therefore differ only in the app id and in
 * the requests inserted.
 */
package com.philips.bluray.security.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FilePermission;
import java.net.SocketPermission;
import java.nio.file.Files;
import java.security.Permission;
import java.security.Permissions;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContextPermission;

import org.bluray.vfs.VFSPermission;
import org.dvb.application.AppID;
import org.dvb.application.AppsControlPermission;
import org.dvb.net.rc.RCPermission;
import org.dvb.user.UserPreferencePermission;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.security.BDJCodeSource;
import com.philips.bluray.security.certificate.CertificateHandlerTest;
import com.philips.bluray.security.rootdigest.RootDigestMapper;

import player.Launcher;

public class PermissionHandlerTest
{
	/**
	 * Matches the orgid of the request template; the appid attribute then decides whether the file
	 * is accepted.
	 */
	private static final AppID XLET = new AppID(1, 0x4001);

	private static File storage;

	private static BDJCodeSource source;

	@BeforeClass
	public static void signedXlet() throws Exception
	{
		Launcher.loadNatives();
		CertificateHandlerTest.signedDiscJar();
		CertificateHandlerTest.checkJar();
		storage = Files.createTempDirectory("ada").toFile();
		// Set before RootDigestMapper.flush and before any handler runs, so every storage path the
		// tests expect lies under this directory.
		System.setProperty("dvb.persistent.root", storage.getPath());
		RootDigestMapper.flush();
		String jar = CertificateHandlerTest.jar();
		source = new BDJCodeSource(new File(jar).toURI().toURL(), null, "file:" + jar + "!/Main.class", "Main.class");
	}

	@Test
	public void anXletGetsThePermissionsItsFileRequests() throws Exception
	{
		// The template requests storage, lifecycle control, service selection, read-only
		// preferences, a network host and the VFS; without a return channel request the host adds
		// no SocketPermission to the expected set.
		Permissions granted = permissions("0x4001", credential("31/12/2099", "r-2/4002/scores.dat\n"));
		String ps = storage.getPath();
		String rwd = "read,write,delete";
		// Storage gives read on the root and its entries, and read, write and delete on org
		// directory 1 and its entries and on app directory 1/4001 and everything below it; the
		// credential adds read on its single file.
		Set expected = new HashSet(Arrays.asList(new Permission[] {
			new FilePermission(ps + "/", "read"), new FilePermission(ps + "/*", "read"), new FilePermission(ps + "/1/", rwd),
			new FilePermission(ps + "/1/*", rwd), new FilePermission(ps + "/1/4001/", rwd), new FilePermission(ps + "/1/4001/-", rwd),
			new AppsControlPermission(), new UserPreferencePermission("read"),
			new FilePermission(ps + "/2/4002/scores.dat", "read"),
			new VFSPermission("*", null), new SelectPermission("*", "own"), new ServiceContextPermission("*", "own") }));
		assertEquals(expected, new HashSet(Collections.list(granted.elements())));
		// The handler is also expected to create the app's directory and the directory of the
		// granted file.
		assertTrue(new File(storage, "1/4001").isDirectory());
		assertTrue(new File(storage, "2/4002").isDirectory());
	}

	@Test
	public void aSocketIsGrantedOnlyWithTheReturnChannel() throws Exception
	{
		// Set before the handler runs and cleared in finally, so the other tests never see profile
		// 2.
		System.setProperty("bluray.profile.2", "true");
		try
		{
			SocketPermission socket = new SocketPermission("www.example.com", "connect");
			// Without a returnchannel element the host request grants no socket.
			assertFalse(permissions("0x4001", "").implies(socket));
			Permissions granted = permissions("0x4001", "  <returnchannel><defaultisp/></returnchannel>\n");
			assertTrue(granted.implies(new RCPermission("target:default")));
			assertTrue(granted.implies(socket));
		}
		finally
		{
			System.clearProperty("bluray.profile.2");
		}
	}

	@Test
	public void missingMismatchedOrBrokenFilesGiveOnlyWhatTheCodeAllows() throws Exception
	{
		// A file that does not exist still gives the two service permissions.
		Permissions none = new PermissionHandler(XLET, source).getPermissions(storage + "/none.perm");
		Set basic = new HashSet(Arrays.asList(new Permission[] { new SelectPermission("*", "own"), new ServiceContextPermission("*", "own") }));
		assertEquals(basic, new HashSet(Collections.list(none.elements())));

		// An appid other than 0x4001, even one that differs in a single digit, and a file that is
		// not valid XML both give null rather than a reduced set.
		assertNull(permissions("0x4002", ""));
		assertNull(permissions("0x4A01", ""));
		assertNull(permissions("0x4001\"><oops", ""));

		// signed for another file than it names
		String forged = credential("31/12/2099", "r-2/4002/scores.dat\n").replace(">2/4002/scores.dat<", ">2/4002/other.dat<");
		Set granted = new HashSet(Collections.list(permissions("0x4001", forged).elements()));
		assertTrue(granted.contains(new AppsControlPermission()));
		assertEquals(false, granted.contains(new FilePermission(storage + "/2/4002/other.dat", "read")));
		// A correctly signed credential whose date has already passed gives no file permission
		// either.
		String expired = credential("01/01/2001", "r-2/4002/scores.dat\n");
		granted = new HashSet(Collections.list(permissions("0x4001", expired).elements()));
		assertEquals(false, granted.contains(new FilePermission(storage + "/2/4002/scores.dat", "read")));
	}

	private static Permissions permissions(String appid, String requests) throws Exception
	{
		String prf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE permissionrequestfile PUBLIC \"-//BDA//DTD BD-J Security Permission Request File 1.0//EN\" \"http://www.blu-raydisc.info/bdj/permissionrequestfile.dtd\">\n"
			+ "<permissionrequestfile orgid=\"0x00000001\" appid=\"" + appid + "\">\n"
			+ "  <file value=\"true\"/>\n  <applifecyclecontrol value=\"true\"/>\n  <servicesel value=\"true\"/>\n"
			+ "  <userpreferences read=\"true\" write=\"false\"/>\n"
			+ requests + "  <network><host action=\"connect\">www.example.com</host></network>\n"
			+ "  <bd-vfs value=\"true\"/>\n</permissionrequestfile>\n";
		// A new temporary file on every call, so no test reads another test's request.
		File file = File.createTempFile("bluray.Main", ".perm");
		Files.write(file.toPath(), prf.getBytes("UTF-8"));
		return new PermissionHandler(XLET, source).getPermissions(file.getPath());
	}

	/**
	 * A persistent file credential of organisation 2, whose certificate is the disc's root, for
	 * the files given as signed lines.
	 */
	private static String credential(String date, String files) throws Exception
	{
		// The grantor's certificate and private key both come from the first entry of
		// CertificateHandlerTest.keys.
		X509Certificate grantor = (X509Certificate) CertificateHandlerTest.keys()[0].getCertificate();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(CertificateHandlerTest.keys()[0].getPrivateKey());
		// The signed text is the xlet's org and app ids, the grantor id, the date and the signed
		// file lines, each ending in a newline; the forged case changes the XML but not this text.
		signature.update(("000000014001\n0x00000002\n" + date + "\n" + files).getBytes("UTF-8"));
		Base64.Encoder base64 = Base64.getEncoder();
		return "  <persistentfilecredential>\n    <grantoridentifier id=\"0x00000002\"/>\n"
			+ "    <expirationdate date=\"" + date + "\"/>\n"
			+ "    <filename read=\"true\" write=\"false\">2/4002/scores.dat</filename>\n"
			+ "    <signature>" + base64.encodeToString(signature.sign()) + "</signature>\n"
			+ "    <certchainfileid>" + base64.encodeToString(CertificateHandlerTest.issuerAndSerial(grantor)) + "</certchainfileid>\n"
			+ "  </persistentfilecredential>\n";
	}
}
