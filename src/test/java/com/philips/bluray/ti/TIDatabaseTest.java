/*
 * Tests how TIDatabase reads titles from a disc's BDJOs and playlists from its MPLS files, on a
 * disc rebuilt before each test. Title 1 may play only playlists 3 and 1 and starts one of them by
 * itself; title 2 may play all of them. The second test attaches a handler to TIDatabase's logger
 * to check both the null answers for absent or broken entries and the messages logged for them.
 */
package com.philips.bluray.ti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bluray.ti.PlayItem;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import player.Launcher;

public class TIDatabaseTest
{
	/**
	 * 32 hex digits, which insert turns into the 16 bytes of id.bdmv and which reappear in play
	 * item locators.
	 */
	private static final String DISC_ID = "0123456789abcdef0123456789abcdef";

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
		TestDisc.writeBdjo(disc, "00001", false, true, "00003", "00001");
		TestDisc.writeBdjo(disc, "00002", true, false);
		TestDisc.writeMpls(disc, "00001", 0, 45000);
		// Two pairs of times give two play items, so playlist 2 has items 0 and 1.
		TestDisc.writeMpls(disc, "00002", 90000, 180000, 180000, 270000);
		TestDisc.writeMpls(disc, "00003", 0, 4500);
	}

	@Test
	public void thePlatformReadsTheTitlesAndPlayListsOfTheDisc()
	{
		TIDatabase db = TIDatabase.getInstance();
		// read from the disc on the first request
		assertTrue(db.titleHasAutoPlayList(1));
		assertEquals(2, db.getAllTitles().length);
		TitleImpl title = db.getTitle(2);
		assertEquals(2, title.getNumber());
		assertEquals(2, title.getDataRef());
		// After the title registers are set to 2, the test expects number 65534 to resolve to that
		// same title object.
		Launcher.setTitleRegisters(2);
		assertSame(title, db.getTitle(65534));

		assertEquals(2, db.getPlayList(2).getId());
		PlayItem[] items = db.getPlayItems(2);
		assertEquals(2, items.length);
		// The locator holds the disc id, the playlist's five digits and the item's index counted
		// from 0.
		assertEquals("bd://" + DISC_ID + ".PLAYLIST:00002.ITEM:1", ((PlayItemImpl) items[1]).getLocator().toExternalForm());

		// title 1 may play the playlists of its table, in the table's order, and starts the first
		assertArrayEquals(new int[] { 3, 1 }, ids(db.getPlayListForTitle(1)));
		// title 2 may play all of them
		assertArrayEquals(new int[] { 1, 2, 3 }, ids(db.getPlayListForTitle(2)));
		assertFalse(db.titleHasAutoPlayList(2));
	}

	@Test
	public void unknownTitlesPlayListsAndBrokenBdjosGiveNothing() throws Exception
	{
		final List messages = new ArrayList();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				messages.add(record.getMessage());
			}

			public void flush()
			{
			}

			public void close()
			{
			}
		};
		Logger.getLogger(TIDatabase.class.getName()).addHandler(handler);
		// A BDJO holding only its magic, written for title 3, which makeDisc did not create.
		Files.write(new File(disc, "BDMV/BDJO/00003.bdjo").toPath(), "BDJO0200".getBytes());

		TIDatabase db = TIDatabase.getInstance();
		assertNull(db.getTitle(7));
		assertNull(db.getPlayListForTitle(7));
		assertNull(db.getPlayList(5));
		assertTrue(messages.contains("Could not read play list with playList = 5"));
		// For the missing playlist getPlayItems gives an empty array, not null.
		assertEquals(0, db.getPlayItems(5).length);
		assertNull(db.getPlayListForTitle(3));
		assertTrue(messages.contains("Could not parse bdjo file, fileName=3"));
		Logger.getLogger(TIDatabase.class.getName()).removeHandler(handler);
	}

	private static int[] ids(PlayListImpl[] playLists)
	{
		int[] ids = new int[playLists.length];
		for (int i = 0; i < ids.length; i++)
		{
			ids[i] = playLists[i].getId();
		}
		return ids;
	}
}
