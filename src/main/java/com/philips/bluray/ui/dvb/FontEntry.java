/*
 * Holds one entry of the font index, built by FontParser, and answers whether that entry covers an
 * AWT style and a point size. The style test turns the style number into a name through
 * STYLE_NAMES and looks it up in the listed styles. The size test checks an inclusive min..max
 * range.
 */
package com.philips.bluray.ui.dvb;

import java.util.List;

/**
 * One font of the disc's font index: its name, file, styles and sizes.
 */
public class FontEntry
{
	/**
	 * Indexed by AWT style value, so the order must stay PLAIN, BOLD, ITALIC, BOLD_ITALIC.
	 */
	private static final String[] STYLE_NAMES = { "PLAIN", "BOLD", "ITALIC", "BOLD_ITALIC" };

	private final String name;

	private final String fileName;

	/** the style names listed; empty means every style */
	private final List styles;

	private final int minSize;

	private final int maxSize;

	FontEntry(String name, String fileName, List styles, int minSize, int maxSize)
	{
		this.name = name;
		this.fileName = fileName;
		this.styles = styles;
		this.minSize = minSize;
		this.maxSize = maxSize;
	}

	public String getName()
	{
		return name;
	}

	public String getFileName()
	{
		return fileName;
	}

	/**
	 * @param style an AWT style: PLAIN 0, BOLD 1, ITALIC 2, BOLD|ITALIC 3
	 */
	public boolean hasStyle(int style)
	{
		// An empty list accepts any style, even one out of range. Otherwise style 3 is looked up
		// as "BOLD_ITALIC", and a negative style or one above 3 is refused.
		return styles.isEmpty() || (style >= 0 && style < STYLE_NAMES.length && styles.contains(STYLE_NAMES[style]));
	}

	public boolean hasSize(int size)
	{
		// Both ends are inclusive: with min 10 and max 72, sizes 10 and 72 pass but 9 and 73 do
		// not.
		return minSize <= size && size <= maxSize;
	}

	public String toString()
	{
		return "FontEntry[" + name + ", " + fileName + ", styles " + styles + ", sizes " + minSize + ".." + maxSize + "]";
	}
}
