/*
 * Sets the text once for every state, then sets a look object that every HText shares, keeping any
 * HInvalidLookException quiet.
 */
package org.havi.ui;

/**
 * A text that can have the focus, shown by its look (an HTextLook at first) in its area.
 */
public class HText extends NavigableVisible
{
	private static HTextLook defaultLook = new HTextLook();

	/**
	 * A text at (0, 0) of no size, with the text for all states.
	 */
	public HText(String text)
	{
		this(text, 0, 0, 0, 0);
	}

	/**
	 * A text at (x, y) of the size, with the text for all states.
	 */
	public HText(String text, int x, int y, int width, int height)
	{
		super(null, x, y, width, height);
		setTextContent(text, ALL_STATES);
		try
		{
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
		}
	}
}
