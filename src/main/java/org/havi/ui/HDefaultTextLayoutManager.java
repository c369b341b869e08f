/*
 * All three sizes come from HToolkit.getMaxStringSize. render works out one vertical block
 * position from the insets, the line count and the font metrics. It then draws each line with its
 * own horizontal offset on a clipped copy of the graphics.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * The text layout manager of every HVisible: the text is drawn in the visible's font, one line
 * for each line feed, as a block aligned in the area left by the insets by the visible's
 * horizontal and vertical alignment, and cut to that area. The justify alignments lay out as
 * left and top.
 */
public class HDefaultTextLayoutManager implements HTextLayoutManager
{
	/**
	 * @return the size of the visible's largest text content, (0, 0) when it has none
	 */
	public Dimension getMinimumSize(HVisible visible)
	{
		return HToolkit.getMaxStringSize(visible);
	}

	/**
	 * @return the size of the visible's largest text content, (0, 0) when it has none
	 */
	public Dimension getPreferredSize(HVisible visible)
	{
		return HToolkit.getMaxStringSize(visible);
	}

	/**
	 * @return the size of the visible's largest text content, (0, 0) when it has none
	 */
	public Dimension getMaximumSize(HVisible visible)
	{
		return HToolkit.getMaxStringSize(visible);
	}

	public void render(String markedUpString, Graphics g, HVisible visible, Insets insets)
	{
		FontMetrics metrics = HToolkit.getFontMetrics(visible);
		Dimension size = visible.getSize();
		// Example: a 200 by 100 visible with insets of 10 on every side gives a 180 by 80 area.
		int areaWidth = size.width - insets.left - insets.right;
		int areaHeight = size.height - insets.top - insets.bottom;
		// The limit of -1 keeps trailing empty strings, so "a\n" counts as two lines and moves a
		// centred or bottom-aligned block.
		String[] lines = markedUpString.split("\\n", -1);
		int lineHeight = metrics.getHeight();

		int y = insets.top;
		if (visible.getVerticalAlignment() == HVisible.VALIGN_CENTER)
		{
			// Example: an 80 high area with three 20 pixel lines gives y = 10 + (80 - 60) / 2 =
			// 20. Text taller than the area gives a negative offset, and the clip then cuts the
			// top and bottom.
			y += (areaHeight - lines.length * lineHeight) / 2;
		}
		else if (visible.getVerticalAlignment() == HVisible.VALIGN_BOTTOM)
		{
			y += areaHeight - lines.length * lineHeight;
		}
		// The clip and font are set on a copy, so the caller's graphics keep their own; the copy
		// is disposed once all lines are drawn.
		Graphics clipped = g.create();
		clipped.clipRect(insets.left, insets.top, areaWidth, areaHeight);
		clipped.setFont(metrics.getFont());
		for (int i = 0; i < lines.length; i++)
		{
			int x = insets.left;
			if (visible.getHorizontalAlignment() == HVisible.HALIGN_CENTER)
			{
				// Example: a 60 pixel wide line in the 180 wide area starts at 10 + 60 = 70.
				x += (areaWidth - metrics.stringWidth(lines[i])) / 2;
			}
			else if (visible.getHorizontalAlignment() == HVisible.HALIGN_RIGHT)
			{
				x += areaWidth - metrics.stringWidth(lines[i]);
			}
			// The baseline of line i is the top of its slot plus half the leading plus the ascent,
			// which keeps the glyphs inside the line height.
			clipped.drawString(lines[i], x, y + i * lineHeight + metrics.getLeading() / 2 + metrics.getAscent());
		}
		clipped.dispose();
	}
}
