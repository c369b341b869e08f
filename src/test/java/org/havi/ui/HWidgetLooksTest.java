/*
 * Paints HAVi widgets (text, buttons, a range and single- and multi-line entries) into images of
 * their own size and checks chosen pixels. The widgets are driven with key and focus events passed
 * straight to processKeyEvent and processFocusEvent, with no event queue. Expected positions come
 * from the looks' insets and from HToolkit's metrics for one 20-point font, so no text width is
 * hard-coded. Actioned images and bevels that revert after a time are checked with waitFor.
 * Repaint requests are captured by overriding repaint in anonymous subclasses.
 */
package org.havi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HWidgetLooksTest
{
	/**
	 * Every expected text width, caret position and line height is computed from this font's
	 * metrics.
	 */
	private static final Font FONT = new Font("SansSerif", Font.PLAIN, 20);

	/**
	 * The foreground of texts and entries. inkColumns and isCaret look for exactly this value.
	 */
	private static final int WHITE = Color.white.getRGB();

	@Test
	public void aTextPaintsInItsInsetsWithTheFocusOutline()
	{
		HText text = new HText("Hello", 0, 0, 200, 40);
		text.setFont(FONT);
		text.setForeground(Color.white);
		// Centred in the 200-pixel width, the text should span 100 - width/2 to 100 + width/2. The
		// 3-pixel tolerance allows for glyph side bearings.
		int width = HToolkit.getFontMetrics(text).stringWidth("Hello");
		int[] ink = inkColumns(paint(text));
		assertTrue(Math.abs(ink[0] - (100 - width / 2)) <= 3 && Math.abs(ink[1] - (100 + width / 2)) <= 3);
		// Without focus, column 0 is not white: there is no focus outline.
		assertTrue(paint(text).getRGB(0, 20) != WHITE);

		text.setHorizontalAlignment(HVisible.HALIGN_LEFT);
		ink = inkColumns(paint(text));
		// Left-aligned text starts just inside the look's insets, from 4 to 6 pixels in.
		assertTrue(ink[0] >= 4 && ink[0] <= 6);

		text.processFocusEvent(new FocusEvent(text, FocusEvent.FOCUS_GAINED));
		BufferedImage focused = paint(text);
		// With focus, a white outline takes columns 0 and 1.
		assertEquals(WHITE, focused.getRGB(0, 20));
		assertEquals(WHITE, focused.getRGB(1, 20));
	}

	@Test
	public void aTextButtonShowsThePressedBevelWhileActioned() throws Exception
	{
		HTextButton button = new HTextButton("OK", 0, 0, 100, 40);
		button.setFont(FONT);
		button.setBackground(Color.gray);
		button.setBackgroundMode(HVisible.BACKGROUND_FILL);
		int dark = Color.gray.darker().getRGB();
		int light = Color.gray.brighter().getRGB();
		// Unpressed, the left edge at x 3 is the light side of the bevel.
		assertEquals(light, paint(button).getRGB(3, 20));

		// ENTER actions the button. Its state is already NORMAL again, but the look still paints
		// it pressed, with the bevel inverted: dark on the left and light at x 96.
		key(button, KeyEvent.VK_ENTER);
		assertEquals(HState.NORMAL_STATE, button.getInteractionState());
		BufferedImage pressed = paint(button);
		assertEquals(dark, pressed.getRGB(3, 20));
		assertEquals(light, pressed.getRGB(96, 20));

		// The pressed look ends after a time, so the test waits for the left edge to turn light
		// again before checking the right edge.
		waitFor(button, 3, 20, light);
		assertEquals(dark, paint(button).getRGB(96, 20));
	}

	@Test
	public void aGraphicButtonShowsTheImageOfItsStateInTheFocusFrame() throws Exception
	{
		// The 20x20 image centred in 100x50 covers x 40 to 59 and y 15 to 34. The checks at 39 and
		// 60 hit the white background just outside it.
		HGraphicButton button = new HGraphicButton(square(Color.red), 0, 0, 100, 50);
		button.setGraphicContent(square(Color.blue), HState.ACTIONED_STATE);
		button.setBackground(Color.white);
		button.setBackgroundMode(HVisible.BACKGROUND_FILL);
		BufferedImage image = paint(button);
		assertEquals(Color.red.getRGB(), image.getRGB(40, 15));
		assertEquals(Color.red.getRGB(), image.getRGB(59, 34));
		assertEquals(WHITE, image.getRGB(39, 15));
		assertEquals(WHITE, image.getRGB(60, 34));

		key(button, KeyEvent.VK_ENTER);
		// While actioned, the ACTIONED_STATE image (blue) is shown, then the normal red one
		// returns.
		assertEquals(Color.blue.getRGB(), paint(button).getRGB(50, 25));
		waitFor(button, 50, 25, Color.red.getRGB());

		// no focused image: the normal one, framed
		button.processFocusEvent(new FocusEvent(button, FocusEvent.FOCUS_GAINED));
		image = paint(button);
		assertEquals(Color.red.getRGB(), image.getRGB(50, 25));
		// The black focus frame is two pixels wide at x 38 and 39, just left of the image, and x
		// 37 is background.
		assertEquals(Color.black.getRGB(), image.getRGB(38, 25));
		assertEquals(Color.black.getRGB(), image.getRGB(39, 25));
		assertEquals(WHITE, image.getRGB(37, 25));

		// disabled: the disabled image, then the normal one again
		button.setGraphicContent(square(Color.gray), HState.DISABLED_STATE);
		// Disabling a focused button gives DISABLED_FOCUSED_STATE. That state has no image of its
		// own, so the DISABLED_STATE image is painted.
		button.setEnabled(false);
		assertEquals(HState.DISABLED_FOCUSED_STATE, button.getInteractionState());
		assertEquals(Color.gray.getRGB(), paint(button).getRGB(50, 25));
		button.setEnabled(true);
		assertEquals(Color.red.getRGB(), paint(button).getRGB(50, 25));
	}

	@Test
	public void aRangePaintsItsBarAndMapsPointsToValues()
	{
		// The inner bar is 204 - 8 = 196 pixels wide from x 4. Value 50 of 0 to 100 fills 98
		// pixels, x 4 to 101, so x 100 is in the select colour and x 104 is not.
		HStaticRange range = new HStaticRange(HOrientable.ORIENT_LEFT_TO_RIGHT, 0, 100, 50, 0, 0, 204, 28);
		int select = HToolkit.getSelectColor(range).getRGB();
		BufferedImage image = paint(range);
		assertEquals(select, image.getRGB(4, 14));
		assertEquals(select, image.getRGB(100, 14));
		assertTrue(image.getRGB(104, 14) != select);

		HRangeLook look = (HRangeLook) range.getLook();
		// The reverse mapping: (102 - 4) / 196 * 100 = 50. On the filled part, x 50 hits the
		// thumb; x 150 is past it, a page more; x 210 lies outside the 204-pixel width, so there
		// is no hit and getValue gives null.
		assertEquals(Integer.valueOf(50), look.getValue(range, new Point(102, 10)));
		assertEquals(HAdjustableLook.ADJUST_THUMB, look.hitTest(range, new Point(50, 10)));
		assertEquals(HAdjustableLook.ADJUST_PAGE_MORE, look.hitTest(range, new Point(150, 10)));
		assertEquals(HAdjustableLook.ADJUST_NONE, look.hitTest(range, new Point(210, 10)));
		assertNull(look.getValue(range, new Point(210, 10)));

		range.setValue(25);
		// Value 25 fills only to about x 53, so x 75 is no longer in the select colour.
		assertTrue(paint(range).getRGB(75, 14) != select);
		HStaticRange fromTen = new HStaticRange(HOrientable.ORIENT_LEFT_TO_RIGHT, 10, 110, 50, 0, 0, 204, 28);
		paint(fromTen);
		// The same point, halfway along, maps to 10 + 50 = 60 when the range starts at 10.
		assertEquals(Integer.valueOf(60), look.getValue(fromTen, new Point(102, 10)));

		// Bottom to top in 28x124, value 5 of 10 fills half of the 116 inner pixels up from the
		// bottom. y 100 is filled and y 30 is not.
		HStaticRange rising = new HStaticRange(HOrientable.ORIENT_BOTTOM_TO_TOP, 0, 10, 5, 0, 0, 28, 124);
		image = paint(rising);
		assertEquals(select, image.getRGB(14, 100));
		assertTrue(image.getRGB(14, 30) != select);
	}

	@Test
	public void aSinglelineEntryPaintsItsTextAndCaretScrolledToTheCaret()
	{
		HSinglelineEntry entry = new HSinglelineEntry();
		entry.setFont(FONT);
		entry.setForeground(Color.white);
		entry.setBackground(Color.black);
		entry.setTextContent("hello", HState.ALL_STATES);
		// The caret goes after the fifth character, the end of "hello", and edit mode makes it
		// drawn.
		entry.setCaretCharPosition(5);
		entry.setEditMode(true);
		// laid out again for its size
		entry.setBounds(0, 0, 200, 40);
		FontMetrics metrics = HToolkit.getFontMetrics(entry);
		BufferedImage image = paint(entry);
		int[] ink = inkColumns(image);
		assertTrue(ink[0] >= 6 && ink[0] <= 8);
		// The caret is a white column at 6 plus the text width, from y 5 for the font's height.
		assertTrue(isCaret(image, 6 + metrics.stringWidth("hello"), 5, metrics.getHeight()));

		entry.setTextContent("the quick brown fox jumps over the lazy dog", HState.ALL_STATES);
		// 99 lies past the text's end. The long text is scrolled so the caret sits at the right
		// inset, x 194 in the 200-pixel width.
		entry.setCaretCharPosition(99);
		assertTrue(isCaret(paint(entry), 194, 5, metrics.getHeight()));
		entry.setEditMode(false);
		// Out of edit mode, the caret is not drawn.
		assertTrue(!isCaret(paint(entry), 194, 5, metrics.getHeight()));
	}

	@Test
	public void anEntryInEditModeTakesTypedDigitsAtTheCaret()
	{
		HSinglelineEntry entry = new HSinglelineEntry();
		entry.setTextContent("hello", HState.ALL_STATES);
		entry.setCaretCharPosition(2);
		// Outside edit mode, a typed digit leaves the text unchanged.
		type(entry, "1");
		assertEquals("hello", entry.getTextContent(HState.NORMAL_STATE));

		key(entry, KeyEvent.VK_ENTER);
		assertTrue(entry.getEditMode());
		// At caret 2, "12" gives "he12llo" with the caret at 4. Two LEFTs bring it to 2, and "3"
		// then gives "he312llo" with the caret at 3.
		type(entry, "12");
		key(entry, KeyEvent.VK_LEFT);
		key(entry, KeyEvent.VK_LEFT);
		type(entry, "3");
		assertEquals("he312llo", entry.getTextContent(HState.FOCUSED_STATE));
		assertEquals(3, entry.getCaretCharPosition());
		key(entry, KeyEvent.VK_RIGHT);
		assertEquals(4, entry.getCaretCharPosition());
		key(entry, KeyEvent.VK_ENTER);
		assertTrue(!entry.getEditMode());
	}

	@Test
	public void aMultilineEntryWrapsScrollsAndMovesTheCaretByLines()
	{
		HMultilineEntry entry = new HMultilineEntry();
		entry.setFont(FONT);
		entry.setForeground(Color.white);
		entry.setBackground(Color.black);
		FontMetrics metrics = HToolkit.getFontMetrics(entry);
		int lineHeight = metrics.getHeight();
		// Room for three lines plus 4-pixel insets above and below. The width of 250 leaves 238
		// pixels for text after 6 pixels on each side.
		entry.setBounds(0, 0, 250, 8 + 3 * lineHeight);
		String text = "one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen sixteen";
		entry.setTextContent(text, HState.ALL_STATES);
		entry.setEditMode(true);

		HMultilineEntryLook look = (HMultilineEntryLook) entry.getLook();
		// Each break is the character index where a wrapped line after the first begins.
		int[] breaks = look.getSoftLineBreakPositions(entry);
		assertTrue(breaks.length >= 3);
		int start = 0;
		for (int i = 0; i < breaks.length; i++)
		{
			// a line fits in the 238 pixels, and would not with the next word
			int nextWord = text.indexOf(' ', breaks[i]);
			assertTrue(metrics.stringWidth(text.substring(start, breaks[i]).trim()) <= 238);
			assertTrue(metrics.stringWidth(text.substring(start, nextWord < 0 ? text.length() : nextWord)) > 238);
			start = breaks[i];
		}

		// by the keys of the edit mode
		key(entry, KeyEvent.VK_DOWN);
		// DOWN from caret 0 moves to the start of the second line, and UP brings it back there
		// after a second DOWN.
		assertEquals(breaks[0], entry.getCaretCharPosition());
		key(entry, KeyEvent.VK_DOWN);
		key(entry, KeyEvent.VK_UP);
		assertEquals(breaks[0], entry.getCaretCharPosition());

		// the caret at the end scrolls the last line into the third row
		entry.setCaretCharPosition(text.length());
		int last = breaks.length - 1;
		// With the caret at the end, the visible breaks are the starts of the last two lines.
		assertArrayEquals(new int[] { breaks[last - 1], breaks[last] }, look.getVisibleSoftLineBreakPositions(entry));
		int caretX = 6 + metrics.stringWidth(text.substring(breaks[last]));
		// The caret is checked after the last line's text, in the third row at 4 + 2 line heights.
		assertTrue(isCaret(paint(entry), caretX, 4 + 2 * lineHeight, lineHeight));
	}

	@Test
	public void aMovedCaretIsRepaintedWhereItIsNow()
	{
		final List repainted = new ArrayList();
		HMultilineEntry entry = new HMultilineEntry()
		{
			// Records the requested areas instead of repainting, so the test sees what the look
			// asked to repaint.
			public void repaint(int x, int y, int width, int height)
			{
				repainted.add(new Rectangle(x, y, width, height));
			}
		};
		entry.setFont(FONT);
		entry.setBounds(0, 0, 250, 100);
		entry.setTextContent("one two", HState.ALL_STATES);
		entry.setEditMode(true);
		entry.setCaretCharPosition(0);
		// Clears what setup caused, so only the repaints caused by the key remain.
		repainted.clear();
		key(entry, KeyEvent.VK_RIGHT);
		assertEquals(1, entry.getCaretCharPosition());
		// Where the caret stands after one step right: after "o" on the first line.
		Point caret = new Point(6 + HToolkit.getFontMetrics(entry).stringWidth("o"), 10);
		boolean shown = false;
		for (int i = 0; i < repainted.size(); i++)
		{
			shown |= ((Rectangle) repainted.get(i)).contains(caret);
		}
		assertTrue(shown);
	}

	@Test
	public void anEntryRepaintsTheAreasOfAllTheChangesItIsTold()
	{
		final List repainted = new ArrayList();
		HSinglelineEntry entry = new HSinglelineEntry()
		{
			public void repaint(int x, int y, int width, int height)
			{
				repainted.add(new Rectangle(x, y, width, height));
			}
		};
		entry.setFont(FONT);
		entry.setTextContent("hello", HState.ALL_STATES);
		entry.setCaretCharPosition(5);
		entry.setBounds(0, 0, 200, 40);
		repainted.clear();
		// the text, then the caret
		entry.getLook().widgetChanged(entry, new HChangeData[] { new HChangeData(6, null), new HChangeData(7, null) });
		assertEquals(1, repainted.size());
		assertTrue(((Rectangle) repainted.get(0)).contains(new Point(8, 20)));
	}

	@Test
	public void looksGivenNoGraphicsDrawNothing()
	{
		HText text = new HText("x", 0, 0, 10, 10);
		// Each look is given null Graphics and must return without throwing.
		new HTextLook().showLook(null, text, HState.NORMAL_STATE);
		new HGraphicLook().showLook(null, new HGraphicButton(square(Color.red), 0, 0, 10, 10), HState.NORMAL_STATE);
		new HRangeLook().showLook(null, new HStaticRange(0, 0, 1, 0, 0, 0, 10, 10), HState.NORMAL_STATE);
		new HSinglelineEntryLook().showLook(null, new HSinglelineEntry(), HState.NORMAL_STATE);
		new HMultilineEntryLook().showLook(null, new HMultilineEntry(), HState.NORMAL_STATE);
	}

	private static BufferedImage paint(HVisible visible)
	{
		Dimension size = visible.getSize();
		// The image is the component's own size, so its pixels are in component coordinates.
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// as the component's container does
		g.setFont(visible.getFont());
		visible.paint(g);
		return image;
	}

	/**
	 * Paints until the pixel has the colour, for two seconds at most.
	 */
	private static void waitFor(HVisible visible, int x, int y, int rgb) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 2000;
		while (paint(visible).getRGB(x, y) != rgb && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		// Asserts once more after the loop, so a timeout fails with the colour actually seen.
		assertEquals(rgb, paint(visible).getRGB(x, y));
	}

	private static void key(HComponent component, int code)
	{
		// Only KEY_PRESSED, with no modifiers and no character; no release follows.
		component.processKeyEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	/**
	 * Presses the keys of the digits.
	 */
	private static void type(HComponent component, String digits)
	{
		for (char c : digits.toCharArray())
		{
			// The key code is VK_0 plus the digit, so '3' gives VK_3 with keyChar '3'. Only the
			// characters '0' to '9' give a digit key.
			component.processKeyEvent(new KeyEvent(component, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_0 + c - '0', c));
		}
	}

	private static Image square(Color color)
	{
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 20, 20);
		return image;
	}

	/**
	 * @return the first and last columns with a white pixel
	 */
	private static int[] inkColumns(BufferedImage image)
	{
		// -1 stays when no column has white. Columns are scanned left to right, so the first is
		// set once and the last is updated on every white pixel.
		int[] columns = { -1, -1 };
		for (int x = 0; x < image.getWidth(); x++)
		{
			for (int y = 0; y < image.getHeight(); y++)
			{
				if (image.getRGB(x, y) == WHITE)
				{
					columns[0] = (columns[0] < 0) ? x : columns[0];
					columns[1] = x;
				}
			}
		}
		return columns;
	}

	/**
	 * @return whether the column is white from y for the height, as the caret draws it
	 */
	private static boolean isCaret(BufferedImage image, int x, int y, int height)
	{
		// Checks height - 1 rows from y: with a height of 23, rows y to y + 21.
		for (int i = y; i < y + height - 1; i++)
		{
			if (image.getRGB(x, i) != WHITE)
			{
				return false;
			}
		}
		return true;
	}
}
