/*
 * Checks how Blu-ray locators are parsed, how their external form is written, and which forms are
 * refused. A locator without a disc id takes the id of the inserted disc in its external form, so
 * each test inserts a disc with a known id first.
 */
package org.bluray.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

import org.davic.net.InvalidLocatorException;
import org.junit.Test;

import com.philips.bluray.ti.TestDisc;

public class BDLocatorTest
{
	private static final String DISC_ID = "00112233445566778899aabbccddeeff";

	@Test
	public void anXletLocatesPlayListsJarFilesAndSounds() throws Exception
	{
		File disc = TestDisc.create();
		TestDisc.insert(disc, DISC_ID);

		BDLocator item = new BDLocator("bd://1.PLAYLIST:00001.ITEM:2");
		assertEquals(1, item.getTitleNumber());
		assertEquals(1, item.getPlayListId());
		assertEquals(2, item.getPlayItemId());
		// The string named no disc, so the inserted disc's id is put in front of the title.
		assertEquals("bd://" + DISC_ID + ".1.PLAYLIST:00001.ITEM:2", item.toExternalForm());

		BDLocator jar = new BDLocator("bd://JAR:00001/a/b.png");
		assertEquals(1, jar.getJarFileId());
		assertEquals("a/b.png", jar.getPathSegments());
		// 7F in hex is 127.
		assertEquals(127, new BDLocator("bd://SOUND:7F").getSoundId());
	}

	@Test
	public void theExternalFormKeepsWhatTheLocatorNames() throws Exception
	{
		File disc = TestDisc.create();
		TestDisc.insert(disc, DISC_ID);

		// A locator of another scheme keeps its text unchanged.
		assertEquals("dripfeed://", new BDLocator("dripfeed://").toExternalForm());
		assertEquals("bd://" + DISC_ID + ".1.PLAYLIST:00001.A1:2&P:3",
			new BDLocator("bd://1.PLAYLIST:00001.A1:2&P:3").toExternalForm());
		BDLocator shortId = new BDLocator("ABC", 1, 2, 3, -1, null);
		// The short id ABC is padded with leading zeros to 32 characters, and playlist 2 is
		// written with five digits as 00002.
		assertEquals("bd://00000000000000000000000000000ABC.1.PLAYLIST:00002.ITEM:3", shortId.toExternalForm());
		assertEquals(1, shortId.getTitleNumber());
	}

	@Test
	public void malformedLocatorsAreRefused()
	{
		// Refused forms: a one-digit playlist id, sound 80 in hex (128, one past the 127 accepted
		// above), an item followed by a mark, a title with a trailing dot, and a scheme other than
		// bd.
		String[] bad = { "bd://1.PLAYLIST:1", "bd://SOUND:80", "bd://1.PLAYLIST:00001.ITEM:2.MARK:3", "bd://1.", "http://x" };
		for (int i = 0; i < bad.length; i++)
		{
			try
			{
				new BDLocator(bad[i]);
				fail(bad[i] + " was accepted");
			}
			catch (InvalidLocatorException expected)
			{
			}
		}
	}
}
