package org.havi.ui;

/**
 * A text entry of several lines, shown by its look (an HMultilineEntryLook at first), which
 * wraps the text; the caret moves by lines as the look lays them out.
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
}
