/*
 * Breaks a string into line records (start, end and a soft-start flag) held in parallel arrays. It
 * keeps a scroll offset and a caret position consistent with those records. initialise sets the
 * metrics, area and text, rebuilds the lines, clamps the scroll and places the caret, which may
 * scroll again to bring the caret's line into view. Painting, the caret rectangle and moves up and
 * down all read the same arrays, so any change of text or area needs initialise before they are
 * used again.
 */
package org.havi.ui;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out and paints the text of a multi-line entry for HMultilineEntryLook: the text is broken
 * into lines at its line feeds and, when wrapping, where a line grows wider than the area (after
 * the last space that lets it fit, or inside a word longer than a line); the lines from the first
 * scrolled one that fit in the area are drawn, with the caret. A line that starts where the line
 * before was wrapped starts at a soft line break.
 */
class TextRenderer
{
	private FontMetrics metrics;

	private Rectangle area;

	private String text;

	private final boolean wrap;

	/**
	 * Per line: the index of its first character, its end (without a line feed), and whether it
	 * starts at a soft break.
	 */
	private int[] starts;

	/**
	 * Parallel to starts: a line's text is text.substring(starts[i], ends[i]), and a line feed
	 * sits between one line's end and the next line's start.
	 */
	private int[] ends;

	private boolean[] soft;

	/**
	 * Index of the first line drawn, kept between 0 and the last line.
	 */
	private int scrolledLines;

	private int caretCharPosition;

	private boolean caretActive = true;

	private final Rectangle caretRect = new Rectangle();

	/**
	 * @param scrolledLines the first line shown
	 * @param caretCharPosition where the caret is, in characters
	 * @param wrap whether lines wider than the area are wrapped
	 */
	TextRenderer(FontMetrics metrics, Rectangle area, String text, int scrolledLines, int caretCharPosition, boolean wrap)
	{
		this.wrap = wrap;
		initialise(metrics, area, text, scrolledLines, caretCharPosition);
	}

	/**
	 * Lays the text out again, from the first line shown and the caret position given.
	 */
	void initialise(FontMetrics metrics, Rectangle area, String text, int scrolledLines, int caretCharPosition)
	{
		this.metrics = metrics;
		this.area = new Rectangle(area);
		// Null text is treated as empty, which still gives one empty line.
		this.text = (text == null) ? "" : text;
		layout();
		// The scroll is clamped before setCaretCharPosition, which may move it again to show the
		// caret's line.
		this.scrolledLines = Math.max(0, Math.min(scrolledLines, starts.length - 1));
		setCaretCharPosition(caretCharPosition);
	}

	private void layout()
	{
		List lines = new ArrayList();
		int lineStart = 0;
		while (true)
		{
			int hardEnd = text.indexOf('\n', lineStart);
			if (hardEnd < 0)
			{
				hardEnd = text.length();
			}
			int start = lineStart;
			boolean softStart = false;
			// A single character is never split however wide it is, and width ignores trailing
			// spaces, so spaces alone never force a wrap.
			while (wrap && hardEnd - start > 1 && width(start, hardEnd) > area.width)
			{
				// Each pass cuts one line and goes on from its end, marking the rest as
				// soft-started: a paragraph wrapped into three lines gets flags 0, 1, 1.
				int end = wrapPosition(start, hardEnd);
				lines.add(new int[] { start, end, softStart ? 1 : 0 });
				start = end;
				softStart = true;
			}
			lines.add(new int[] { start, hardEnd, softStart ? 1 : 0 });
			// The last piece ends at the text's length; a text ending in a line feed gets one
			// more, empty, line.
			if (hardEnd == text.length())
			{
				break;
			}
			lineStart = hardEnd + 1;
		}
		starts = new int[lines.size()];
		ends = new int[lines.size()];
		soft = new boolean[lines.size()];
		for (int i = 0; i < starts.length; i++)
		{
			int[] line = (int[]) lines.get(i);
			starts[i] = line[0];
			ends[i] = line[1];
			soft[i] = line[2] == 1;
		}
	}

	/**
	 * @return where a line from start, too wide for the area, is wrapped: after the last space
	 *         that lets the words before it fit, else after the characters that fit (one at least)
	 */
	private int wrapPosition(int start, int end)
	{
		// At least one character goes on the line, so each wrap always moves forward.
		int fit = start + 1;
		while (fit < end && width(start, fit + 1) <= area.width)
		{
			fit++;
		}
		// Searches back from the fit point for a space. The space stays on this line and the next
		// line starts after it; with no space, the word breaks at the fit point.
		for (int i = fit; i > start; i--)
		{
			if (i < end && text.charAt(i) == ' ')
			{
				return i + 1;
			}
		}
		return fit;
	}

	/**
	 * @return the width of the text from start to end, without the spaces it ends with
	 */
	private int width(int start, int end)
	{
		// Trailing spaces are trimmed so that a line ending in spaces fits when its words do.
		while (end > start && text.charAt(end - 1) == ' ')
		{
			end--;
		}
		return metrics.stringWidth(text.substring(start, end));
	}

	/**
	 * Draws the lines shown, cut to the area, and the caret when it is active, in the graphics'
	 * colour.
	 */
	void render(Graphics g)
	{
		// A copy of the graphics is clipped and given the font, so g itself is left unchanged for
		// the caret.
		Graphics clipped = g.create();
		clipped.clipRect(area.x, area.y, area.width, area.height);
		clipped.setFont(metrics.getFont());
		// The first baseline lies half the leading below the top, plus the ascent; each later line
		// adds the full line height.
		int baseline = area.y + metrics.getLeading() / 2 + metrics.getAscent();
		int last = Math.min(starts.length, scrolledLines + getVisibleLines());
		for (int i = scrolledLines; i < last; i++)
		{
			clipped.drawString(text.substring(starts[i], ends[i]), area.x, baseline + (i - scrolledLines) * getLineHeight());
		}
		clipped.dispose();
		if (caretActive)
		{
			// The caret is drawn on the unclipped graphics.
			g.drawRect(caretRect.x, caretRect.y, caretRect.width, caretRect.height);
		}
	}

	void setCaretActive(boolean active)
	{
		caretActive = active;
	}

	/**
	 * Puts the caret at the position (kept within the text) and scrolls as little as shows its
	 * line.
	 */
	void setCaretCharPosition(int position)
	{
		// Kept between 0 and the text's length.
		caretCharPosition = Math.max(0, Math.min(position, text.length()));
		int line = getLine(caretCharPosition);
		if (line < scrolledLines)
		{
			scrolledLines = line;
		}
		else if (line >= scrolledLines + getVisibleLines())
		{
			scrolledLines = line - getVisibleLines() + 1;
		}
		// Width 0 and height lineHeight - 1 make drawRect draw a vertical stroke one line high.
		caretRect.setBounds(getX(line, caretCharPosition), area.y + (line - scrolledLines) * getLineHeight(), 0, getLineHeight() - 1);
	}

	/**
	 * @return a copy of the caret's rectangle, as drawRect draws it
	 */
	Rectangle getCaretRect()
	{
		return new Rectangle(caretRect);
	}

	int getScrolledLines()
	{
		return scrolledLines;
	}

	Rectangle getArea()
	{
		return new Rectangle(area);
	}

	int getNumLines()
	{
		return starts.length;
	}

	int getLineHeight()
	{
		return metrics.getHeight();
	}

	/**
	 * @return the position of the first character of the line (the last line for one past it)
	 */
	int getCharPosForLine(int line)
	{
		// Clamped, so any line index, negative ones too, returns a real start.
		return starts[Math.max(0, Math.min(line, starts.length - 1))];
	}

	/**
	 * @return the position on the line after the caret's nearest below the caret, or the caret's
	 *         position on the last line
	 */
	int getCharPosNextLine()
	{
		int line = getLine(caretCharPosition);
		// Uses the caret's x, so moving up and down keeps the column by pixel rather than by
		// character count.
		return (line + 1 < starts.length) ? getPositionAt(line + 1, caretRect.x) : caretCharPosition;
	}

	/**
	 * @return the position on the line before the caret's nearest above the caret, or the
	 *         caret's position on the first line
	 */
	int getCharPosPreviousLine()
	{
		int line = getLine(caretCharPosition);
		return (line > 0) ? getPositionAt(line - 1, caretRect.x) : caretCharPosition;
	}

	/**
	 * @return the positions where the text is wrapped: the first characters of the lines that
	 *         start at a soft break
	 */
	int[] getSoftLineBreakPositions()
	{
		return getSoftLineBreakPositions(1, starts.length);
	}

	/**
	 * @return the soft breaks between the lines shown
	 */
	int[] getVisibleSoftLineBreakPositions()
	{
		// Starts one after the first shown line, since that line's soft start is not between two
		// shown lines.
		return getSoftLineBreakPositions(scrolledLines + 1, Math.min(starts.length, scrolledLines + getVisibleLines()));
	}

	private int[] getSoftLineBreakPositions(int from, int to)
	{
		// Counts first so the array is sized exactly.
		int count = 0;
		for (int i = from; i < to; i++)
		{
			count += soft[i] ? 1 : 0;
		}
		int[] positions = new int[count];
		count = 0;
		for (int i = from; i < to; i++)
		{
			if (soft[i])
			{
				positions[count++] = starts[i];
			}
		}
		return positions;
	}

	/**
	 * @return the number of whole lines the area shows, one at least
	 */
	private int getVisibleLines()
	{
		// At least 1, so the scrolling still works when the area is shorter than one line.
		return Math.max(1, area.height / getLineHeight());
	}

	/**
	 * @return the line of a position: the last line starting at or before it
	 */
	private int getLine(int position)
	{
		int line = starts.length - 1;
		// Searches back from the last line, so a position at a soft break belongs to the line that
		// starts there.
		while (line > 0 && starts[line] > position)
		{
			line--;
		}
		return line;
	}

	private int getX(int line, int position)
	{
		return area.x + metrics.stringWidth(text.substring(starts[line], position));
	}

	/**
	 * @return the position on the line nearest to x; a wrapped line's end belongs to the next line
	 */
	private int getPositionAt(int line, int x)
	{
		// On a wrapped line the end equals the next line's start, so that position is left out and
		// the result stays on this line.
		int last = (line + 1 < starts.length && soft[line + 1]) ? ends[line] - 1 : ends[line];
		int best = starts[line];
		for (int p = starts[line] + 1; p <= last; p++)
		{
			// On a tie the earlier position is kept.
			if (Math.abs(getX(line, p) - x) < Math.abs(getX(line, best) - x))
			{
				best = p;
			}
		}
		return best;
	}
}
