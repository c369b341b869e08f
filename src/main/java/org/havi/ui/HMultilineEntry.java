package org.havi.ui;

/**
 * A text entry of several lines, shown by its look (an HMultilineEntryLook at first), which
 * wraps the text and gives the caret positions on the lines next to the caret's.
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
}
