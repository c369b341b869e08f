/*
 * Points the persistent area and the binding unit area at fresh temp directories and checks which
 * directories the platform creates and which read and write rights it grants. Persistent paths run
 * organisation, then application id in hex, so 1 and 0x4001 give 1/4001. Another application of
 * the same organisation may read a file there but not write it, and another organisation may do
 * neither.
 */
package com.philips.bluray.io.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.io.bnd.BindingunitDataArea;
import com.philips.bluray.security.rootdigest.RootDigestMapper;
import com.philips.bluray.ti.TestDisc;

import player.Launcher;

public class PersistentDataAreaTest
{
	private static File ada;

	private static File buda;

	private static String rootDigest;

	/**
	 * Runs once for the class, so both tests share the roots and the digest. The properties are
	 * set before RootDigestMapper is flushed and read, so the digest is taken with these roots in
	 * place.
	 */
	@BeforeClass
	public static void storageRoots() throws Exception
	{
		Launcher.loadNatives();
		TestDisc.create();
		ada = Files.createTempDirectory("ada").toFile();
		buda = Files.createTempDirectory("buda").toFile();
		System.setProperty("dvb.persistent.root", ada.getPath());
		System.setProperty("bluray.bindingunit.root", buda.getPath());
		RootDigestMapper.flush();
		rootDigest = RootDigestMapper.getRootDigestCurrentApps();
	}

	@Test
	public void thePlatformMakesAnApplicationsStorage()
	{
		PersistentDataArea.createDefaultDirs(rootDigest, 1, 0x4001);
		assertTrue(new File(ada, "1/4001").isDirectory());
		String file = ada + "/1/4001/scores.dat";
		assertTrue(PersistentDataArea.checkRead(file, 1, 0x4001));
		assertTrue(PersistentDataArea.checkWrite(file, 1, 0x4001));
		// Same organisation, other application: read is allowed, write is refused.
		assertTrue(PersistentDataArea.checkRead(file, 1, 0x4002));
		assertFalse(PersistentDataArea.checkWrite(file, 1, 0x4002));
		assertFalse(PersistentDataArea.checkRead(file, 2, 0x4001));
		assertFalse(PersistentDataArea.checkWrite(file, 2, 0x4001));

		// Binding unit paths use the organisation and the given id string, and rights are checked
		// by organisation alone: 1 may write, 2 may not read.
		BindingunitDataArea.createDefaultDirs(rootDigest, 1, "123abc");
		assertTrue(new File(buda, "1/123abc").isDirectory());
		assertTrue(BindingunitDataArea.checkWrite(buda + "/1/123abc/save.dat", 1));
		assertFalse(BindingunitDataArea.checkRead(buda + "/1/123abc/save.dat", 2));
	}

	@Test
	public void credentialDirectoriesAreMadeOnlyUnderAnOrganisation()
	{
		// The path names organisation 5 while the caller is 6/0x4006; the directories are still
		// made, but only 5/0x4005 may write there.
		PersistentDataArea.createCredentialDirs(rootDigest, "5/4005/shared/file.dat", 6, 0x4006);
		assertTrue(new File(ada, "5/4005/shared").isDirectory());
		assertTrue(PersistentDataArea.checkWrite(ada + "/5/4005/shared/file.dat", 5, 0x4005));
		assertFalse(PersistentDataArea.checkWrite(ada + "/5/4005/shared/file.dat", 6, 0x4006));

		// A first segment such as zz names no organisation, so neither area makes a directory; the
		// binding unit area accepts 5/x.
		PersistentDataArea.createCredentialDirs(rootDigest, "zz/4005/shared/file.dat", 6, 0x4006);
		assertFalse(new File(ada, "zz").exists());
		BindingunitDataArea.createCredentialDirs(rootDigest, "zz/x/f.dat");
		assertFalse(new File(buda, "zz").exists());
		BindingunitDataArea.createCredentialDirs(rootDigest, "5/x/f.dat");
		assertEquals(true, new File(buda, "5/x").isDirectory());
	}
}
