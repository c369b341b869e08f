/*
 * Extends the single line entry with caret moves between lines. It asks for those moves only when
 * the look is an HMultilineEntryLook; with any other look they do nothing. takeKey takes up and
 * down in edit mode and passes every other key to HSinglelineEntry. One look instance is shared as
 * the first look of every multiline entry.
 */
package org.havi.ui;

import java.awt.event.KeyEvent;

/**
 * A text entry of several lines, shown by its look (an HMultilineEntryLook at first), which
 * wraps the text and gives the caret positions on the lines next to the caret's; in edit mode up
 * and down move the caret a line.
 */
public class HMultilineEntry extends HSinglelineEntry
{
	private static HMultilineEntryLook defaultLook = new HMultilineEntryLook();

	/**
	 * An empty entry at (0, 0) of no size.
	 */
	public HMultilineEntry()
	{
		try
		{
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
		}
	}

	/**
	 * Moves the caret to the line below, nearest to where it is, when the look lays out lines.
	 */
	public void caretNextLine()
	{
		if (getLook() instanceof HMultilineEntryLook)
		{
			// The look works out the target position from its own line layout, and the entry only
			// sets it.
			setCaretCharPosition(((HMultilineEntryLook) getLook()).getCaretPositionNextLine(this));
		}
	}

	/**
	 * Moves the caret to the line above, nearest to where it is, when the look lays out lines.
	 */
	public void caretPreviousLine()
	{
		if (getLook() instanceof HMultilineEntryLook)
		{
			setCaretCharPosition(((HMultilineEntryLook) getLook()).getCaretPositionPreviousLine(this));
		}
	}

	/**
	 * In edit mode down and up move the caret a line; the other keys are a line entry's.
	 */
	boolean takeKey(KeyEvent e)
	{
		// Out of edit mode, up and down also go to the line entry's takeKey.
		if (getEditMode() && e.getKeyCode() == KeyEvent.VK_DOWN)
		{
			caretNextLine();
		}
		else if (getEditMode() && e.getKeyCode() == KeyEvent.VK_UP)
		{
			caretPreviousLine();
		}
		else
		{
			return super.takeKey(e);
		}
		// Both line moves count as taken, even when the look was not an HMultilineEntryLook and
		// nothing moved.
		return true;
	}
}
