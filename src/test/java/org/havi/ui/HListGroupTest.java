/*
 * Exercises HListGroup: selection, how the current item is kept across inserts and removals, key
 * handling once the list has focus, the selection sound, painting and hit testing through
 * HListGroupLook, and refused arguments. The test class is itself the item listener and records
 * each event id in events, which the assertions compare with list(...). Each test gets a fresh
 * list of three elements, 200 by 150 at the origin.
 */
package org.havi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.media.EndOfMediaEvent;
import javax.media.Player;

import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;
import org.junit.Test;

import com.philips.bluray.media.player.TestPlayer;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.ti.TestDisc;

public class HListGroupTest implements HItemListener
{
	private final HListElement[] elements = { new HListElement("One"), new HListElement("Two"), new HListElement("Three") };

	private final HListGroup list = new HListGroup(elements, 0, 0, 200, 150);

	/** the ids of the events the list sent */
	private final List events = new ArrayList();

	public void selectionChanged(HItemEvent e)
	{
		events.add(Integer.valueOf(e.getID()));
	}

	public void currentItemChanged(HItemEvent e)
	{
		events.add(Integer.valueOf(e.getID()));
	}

	@Test
	public void anXletShowsAList()
	{
		list.addItemListener(this);
		assertEquals(0, list.getCurrentIndex());
		list.setItemSelected(1, true);
		list.setItemSelected(2, true);
		// Multi-selection is off, so selecting item 2 drops item 1 and leaves only {2}.
		assertArrayEquals(new int[] { 2 }, list.getSelectionIndices());
		list.setMultiSelection(true);
		list.setItemSelected(0, true);
		// With multi-selection on, item 0 joins item 2, giving {0, 2} in index order.
		assertArrayEquals(new int[] { 0, 2 }, list.getSelectionIndices());
		// One event for each of the three setItemSelected calls, all with the same id.
		assertEquals(list(2008, 2008, 2008), events);

		list.setCurrentItem(2);
		assertSame(elements[2], list.removeItem(2));
		// Removing the current item 2 of three moves the current index to 1.
		assertEquals(1, list.getCurrentIndex());
		list.addItem(new HListElement("Four"), 0);
		// Inserting at 0 shifts the current index from 1 to 2, so it stays on elements[1].
		assertEquals(2, list.getCurrentIndex());
		assertSame(elements[1], list.getCurrentItem());

		// by keys, once the list has the focus
		events.clear();
		list.processFocusEvent(new FocusEvent(list, FocusEvent.FOCUS_GAINED));
		assertTrue(list.isSelected());
		assertEquals(HState.FOCUSED_STATE, list.getInteractionState());
		key(KeyEvent.VK_UP);
		key(KeyEvent.VK_ENTER);
		assertEquals(1, list.getCurrentIndex());
		assertEquals(0, list.getNumSelected());
		// The current index was 2 and only index 1 (elements[0]) was selected; UP moves the
		// current item to 1, and ENTER toggles it off, leaving nothing selected.
		assertEquals(list(2006, 2011, 2012, 2009), events);

		// items put in before the current one; the only selected item removed
		list.addItems(new HListElement[] { new HListElement("Five"), new HListElement("Six") }, 0);
		// Two items inserted in front move the current index from 1 to 3, still on elements[0].
		assertEquals(3, list.getCurrentIndex());
		assertSame(elements[0], list.getCurrentItem());
		list.setItemSelected(0, true);
		events.clear();
		// Item 0, Five, is the only selection, so removing it must send an event with id 2010
		// among the others.
		list.removeItem(0);
		assertTrue(events.contains(Integer.valueOf(2010)));

		list.removeAllItems();
		// An empty list has current index -1 and no selection.
		assertEquals(-1, list.getCurrentIndex());
		assertNull(list.getSelection());
	}

	@Test
	public void aSelectionPlaysTheListsSound() throws Exception
	{
		TestPlayer.startPlatform();
		File file = File.createTempFile("select", ".bdmv");
		file.deleteOnExit();
		// One sound in the format TestDisc.sounds writes, which HSound loads from its path.
		Files.write(file.toPath(), TestDisc.sounds(1, 2400));
		HSound sound = new HSound();
		sound.load(file.getPath());
		Player[] players = PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager().getPlayers();
		TestPlayer events = new TestPlayer();
		// The test listens on the last interactive audio player for the end of media.
		players[players.length - 1].addControllerListener(events);

		list.setSelectionSound(sound);
		list.setItemSelected(1, true);
		events.await(EndOfMediaEvent.class);
	}

	@Test
	public void theListPaintsItsRowsAndFindsTheRowUnderAPoint()
	{
		list.setBackground(Color.blue);
		list.setForeground(Color.white);
		list.setBackgroundMode(HVisible.BACKGROUND_FILL);
		list.setFont(new Font("SansSerif", Font.PLAIN, 30));
		list.setItemSelected(1, true);
		list.processFocusEvent(new FocusEvent(list, FocusEvent.FOCUS_GAINED));
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		list.paint(g);

		HListGroupLook look = (HListGroupLook) list.getLook();
		// in the insets of 6: rows of the font's height and 4 above and below it; the marker of 18
		// at the right of the row's default width of 140, 4 from its end
		int rowHeight = HToolkit.getFontMetrics(list).getHeight() + 8;
		// 6 + 140 - 4 - 18 = 124, the left edge of the marker.
		int marker = 6 + 140 - 4 - 18;
		assertEquals(3, look.getNumVisible(list));
		// the panel, the focus ring of row 0 to the row's end, and the markers: row 1 selected, row 2 not
		assertEquals(Color.blue.getRGB(), image.getRGB(100, 149 - 4));
		// At x 7, just inside the inset, in the middle of row 0: the white focus ring.
		assertEquals(Color.white.getRGB(), image.getRGB(7, 6 + rowHeight / 2));
		assertEquals(Color.white.getRGB(), image.getRGB(100, 6 + rowHeight - 1));
		// The last line of row 0 is still ring; the first line of row 1 is background.
		assertEquals(Color.blue.getRGB(), image.getRGB(100, 6 + rowHeight));
		assertEquals(Color.blue.getRGB(), image.getRGB(marker - 1, 6 + rowHeight + rowHeight / 2));
		// Either side of the marker's left edge in row 1: background, then the select colour,
		// since item 1 is selected.
		assertEquals(HToolkit.getSelectColor(list).getRGB(), image.getRGB(marker + 1, 6 + rowHeight + rowHeight / 2));
		// The marker of row 2 is not selected and shows background.
		assertEquals(Color.blue.getRGB(), image.getRGB(marker + 8, 6 + 2 * rowHeight + rowHeight / 2));
		// Row 2's text is drawn somewhere in white within a 60-pixel-wide area.
		assertTrue(hasPixel(image, Color.white, 12, 6 + 2 * rowHeight + 4, 60, rowHeight - 8));

		// A point one pixel into row 1 hits index 1; x 3 lies in the inset and hits no row, so -1.
		assertEquals(1, look.hitTest(list, new Point(20, 6 + rowHeight + 1)));
		assertEquals(-1, look.hitTest(list, new Point(3, 20)));
	}

	@Test
	public void listMistakesAreRefused()
	{
		try
		{
			// Valid indices are 0 to 2.
			list.setItemSelected(5, true);
			fail("index 5 of 3");
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			list.addItem(elements[0], 0);
			fail("an element already in the list");
		}
		catch (IllegalArgumentException expected)
		{
		}
		try
		{
			list.addItem(new HListElement("x"), 7);
			fail("index 7 of 3");
		}
		catch (IndexOutOfBoundsException expected)
		{
		}
		try
		{
			list.setLook(new HAnimateLook());
			fail("a look that is not a list look");
		}
		catch (HInvalidLookException expected)
		{
		}
		// An empty array of elements gives an empty list, not an error.
		assertEquals(0, new HListGroup(new HListElement[0]).getNumItems());
	}

	private void key(int code)
	{
		list.processKeyEvent(new KeyEvent(list, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	private static List list(int... ids)
	{
		List result = new ArrayList();
		for (int id : ids)
		{
			result.add(Integer.valueOf(id));
		}
		return result;
	}

	/**
	 * Scans the w by h area column by column and returns at the first pixel equal to the colour.
	 */
	static boolean hasPixel(BufferedImage image, Color color, int x, int y, int w, int h)
	{
		for (int i = x; i < x + w; i++)
		{
			for (int j = y; j < y + h; j++)
			{
				if (image.getRGB(i, j) == color.getRGB())
				{
					return true;
				}
			}
		}
		return false;
	}
}
