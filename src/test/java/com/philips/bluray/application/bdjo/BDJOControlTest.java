/*
 * Tests BDJOControl on BDJO files written to a temporary test disc. Natives are loaded once for
 * the class, and before each test a fresh disc is created, inserted under DISC_ID, and given title
 * 1's BDJO built from EXAMPLE. The tests read a title through BDJOControl and check the
 * applications, play lists, keys, JARs, cache entries and files that it reports, and that bad
 * title numbers and a truncated file are refused.
 */
package com.philips.bluray.application.bdjo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.dvb.application.AppID;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;
import com.philips.bluray.ti.TestDisc;

import player.Launcher;

public class BDJOControlTest
{
	/**
	 * The id the disc is inserted under, which getBDJAppDataList is also given.
	 */
	private static final String DISC_ID = "00112233445566778899aabbccddeeff";

	/** a title's BDJO with one autostart, title bound xlet HelloXlet in BDMV/JAR/00000.jar */
	private static final String EXAMPLE = "4244 4a4f 3032 3030 0000 0030 0000 003e 0000 0050 0000 0058 0000 009e 0000 00a2"
		+ "0000 0000 0000 0000 0000 0000 0000 0000 0000 000a 2a2a 2a2a 2a10 0000 0000 0000"
		+ "000e 0100 0130 3030 3030 2a2e 2a00 0000 0000 0004 0010 0000 0000 0042 0100 0110"
		+ "0000 0001 0001 0000 0000 0032 0000 0000 1000 0001 0100 0000 01f0 0009 656e 6705"
		+ "4865 6c6c 6f00 0000 0000 0530 3030 3030 0000 0948 656c 6c6f 586c 6574 0000 0000"
		+ "0000 0000";

	/**
	 * A new disc directory for each test, set by makeDisc.
	 */
	private File disc;

	@BeforeClass
	public static void loadNatives()
	{
		Launcher.loadNatives();
	}

	@Before
	public void makeDisc() throws Exception
	{
		disc = TestDisc.create();
		TestDisc.insert(disc, DISC_ID);
		// Files.write does not create parent directories, so the BDJO directory is made first.
		new File(disc, "BDMV/BDJO").mkdirs();
		// The file name is the title number in five digits, which is why BDJOControl(1) reads this
		// file.
		Files.write(new File(disc, "BDMV/BDJO/00001.bdjo").toPath(), TestDisc.hex(EXAMPLE));
	}

	@Test
	public void thePlatformReadsATitlesBdjo() throws Exception
	{
		BDJOControl bdjo = new BDJOControl(1);
		Vector apps = bdjo.getBDJAppDataList(DISC_ID, 1);
		assertEquals(1, apps.size());
		BDJAppData app = (BDJAppData) apps.get(0);
		AppAttributesImpl attributes = app.getAppAttribute();
		assertEquals(new AppID(1, 1), attributes.getIdentifier());
		assertTrue(app.isAutostart() && attributes.getIsServiceBound() && attributes.isDiscBound() && attributes.isStartable());
		assertEquals("HelloXlet", app.getClassName());
		// The class path is the JAR's full path under the disc directory, built from the
		// five-digit JAR name.
		assertEquals(disc + "/BDMV/JAR/00000.jar", app.getClassPath());
		assertEquals(Arrays.asList("00000"), bdjo.getMountableJars());
		// Mountable JARs are listed by bare name, while the cache list gives paths relative to the
		// disc root.
		assertArrayEquals(new String[] { "/BDMV/JAR/00000.jar" }, bdjo.getAppCacheList());
		assertEquals("*****", bdjo.getDefaultFont());
		assertEquals(1, bdjo.getDefaultHAViConfigurationId());
		assertTrue(bdjo.getBDJPlayListData().getAccessToAllFlag());
		assertEquals(0, bdjo.getKeys().size());
		assertFalse(bdjo.hasDiscUnboundXlet());
	}

	@Test
	public void aBdjoWithApplicationsPlayListsAndFiles() throws Exception
	{
		// Assembled from sections in order. The play list table's flags false and true come back
		// below as access-to-all false and autostart-first-play-list true. Each application's
		// second and third values become its AppID. The second application's fourth value, 0,
		// makes it disc-unbound.
		TestDisc.writeBdjo(disc, "00002", TestDisc.hex("0000000a 3030303035 2c 00000000"),
			TestDisc.hex("00000032 0400 01 3030303031 2a2e2a 000000 02 3030303032 2a2e2a 000000 01 3030303033 6a706e 000000"
				+ "01 3030303034 656e67 000000"),
			TestDisc.playListTable(false, true, "00004", "00001"),
			TestDisc.applicationTable(TestDisc.application(1, 7, 0x4001, 3, "00001", "/00003/lib", "a.Main", "x", "yz"),
				TestDisc.application(2, 7, 0x4002, 0, "00003", "", "b.Other")),
			TestDisc.hex("c0000000"), TestDisc.fileAccessInfo("data/a;/abs;x/../y;sub"));
		BDJOControl bdjo = new BDJOControl(2);

		Vector apps = bdjo.getBDJAppDataList(DISC_ID, 2);
		assertEquals(2, apps.size());
		BDJAppData main = (BDJAppData) apps.get(0);
		BDJAppData other = (BDJAppData) apps.get(1);
		assertEquals(new AppID(7, 0x4001), main.getAppAttribute().getIdentifier());
		// The application's own JAR comes first, then the JAR named by its class path extension
		// "/00003/lib", joined by a semicolon.
		assertEquals(disc + "/BDMV/JAR/00001.jar;" + disc + "/BDMV/JAR/00003.jar", main.getClassPath());
		assertTrue(main.isAutostart());
		assertFalse(other.isAutostart() || other.getAppAttribute().isDiscBound());
		// Reports true because the second application is disc-unbound.
		assertTrue(bdjo.hasDiscUnboundXlet());

		assertEquals(Arrays.asList("00004", "00001"), bdjo.getBDJPlayListData().getListOfPlayListFileName());
		assertFalse(bdjo.getBDJPlayListData().getAccessToAllFlag());
		assertTrue(bdjo.getTableOfAccessiblePlayLists().isAutostartFirstPlayListFlag());
		assertEquals("00005", bdjo.getDefaultFont());
		assertEquals(2, bdjo.getDefaultHAViConfigurationId());
		assertTrue(bdjo.getMenuCallMask() && bdjo.getTitleSearchMask());
		// Keys come back in the order listed; 415 and 413 equal HRcEvent's VK_PLAY and VK_STOP.
		assertEquals(Arrays.asList(415, 413), bdjo.getKeys());

		// the entry of the player's language (PSR 18, "eng") is in the cache; the entry of another
		// language is not, its JAR can still be mounted
		assertEquals(Arrays.asList("00001", "00003", "00004"), bdjo.getMountableJars());
		// Only JAR entries gain ".jar"; 00002 is kept as a plain path and also shows up among the
		// files below.
		assertArrayEquals(new String[] { "/BDMV/JAR/00001.jar", "/BDMV/JAR/00002", "/BDMV/JAR/00004.jar" },
			bdjo.getAppCacheList());
		List files = new ArrayList();
		List jars = new ArrayList();
		// Fills both lists that are passed in instead of returning new ones.
		bdjo.getFilesAndDirectories(files, jars);
		assertEquals(Arrays.asList(disc + "/BDMV/JAR/00001.jar", disc + "/BDMV/JAR/00004.jar"), jars);
		// Entries resolve against the disc root. "data/a" and "sub" are kept, while "/abs" and
		// "x/../y" are absent from the result.
		assertEquals(Arrays.asList(disc + "/BDMV/JAR/00002", disc + "/data/a", disc + "/sub"), files);
	}

	@Test
	public void badBdjoNumbersAndFilesAreRefused() throws Exception
	{
		// -1 is negative and 100000 has six digits, so neither fits a five-digit BDJO name.
		int[] numbers = { -1, 100000 };
		for (int i = 0; i < numbers.length; i++)
		{
			try
			{
				new BDJOControl(numbers[i]);
				fail("BDJO " + numbers[i] + " read");
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
		// Keeps only the first 120 bytes of EXAMPLE; reading this cut-short file is expected to
		// throw BDJOParseException.
		Files.write(new File(disc, "BDMV/BDJO/00003.bdjo").toPath(), Arrays.copyOf(TestDisc.hex(EXAMPLE), 120));
		try
		{
			new BDJOControl(3);
			fail("truncated BDJO read");
		}
		catch (BDJOParseException expected)
		{
		}
	}
}
