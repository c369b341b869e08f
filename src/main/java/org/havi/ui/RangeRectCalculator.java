/*
 * Computes a range's bar from its value, minimum and maximum, and keeps the last trough and bar
 * for the look. Each calculate call replaces both. It returns the union of the old and new bars,
 * so only the part that changed needs repainting.
 */
package org.havi.ui;

import java.awt.Rectangle;

/**
 * Works out, for HRangeLook, where a range's bar goes in its trough: from the start of the
 * range's orientation to the value's share of the trough (the range is a slider). It keeps the
 * last trough and bar for painting and for mapping points.
 */
class RangeRectCalculator
{
	private Rectangle backgroundRect = new Rectangle();

	private Rectangle rangeRect = new Rectangle();

	/**
	 * Works out and keeps the bar of the range in the trough.
	 * 
	 * @return a new rectangle: the area to repaint, which covers the bar before and after
	 */
	Rectangle calculate(HStaticRange range, Rectangle trough)
	{
		Rectangle old = rangeRect;
		backgroundRect = new Rectangle(trough);
		// long keeps max - min and value * length from overflowing int: a minimum of -2^31 and a
		// maximum of 2^31-1 give a span beyond int's range.
		long span = (long) range.getMaxValue() - range.getMinValue();
		long value = (long) range.getValue() - range.getMinValue();
		Rectangle bar = new Rectangle(trough);
		switch (range.getOrientation())
		{
		case HOrientable.ORIENT_RIGHT_TO_LEFT:
			bar.width = share(value, span, trough.width);
			// Right-to-left and bottom-to-top bars grow from the far end of the trough.
			bar.x += trough.width - bar.width;
			break;
		case HOrientable.ORIENT_TOP_TO_BOTTOM:
			bar.height = share(value, span, trough.height);
			break;
		case HOrientable.ORIENT_BOTTOM_TO_TOP:
			bar.height = share(value, span, trough.height);
			bar.y += trough.height - bar.height;
			break;
		default:
			bar.width = share(value, span, trough.width);
			break;
		}
		rangeRect = bar;
		// Before any bar is kept, the empty old rectangle is left out of the union; either way a
		// new rectangle is returned, not the kept bar.
		return old.isEmpty() ? new Rectangle(bar) : old.union(bar);
	}

	/**
	 * @return the bar as last worked out, an empty rectangle before
	 */
	Rectangle getRangeRect()
	{
		return rangeRect;
	}

	/**
	 * @return the trough as last given, an empty rectangle before
	 */
	Rectangle getBackgroundRect()
	{
		return backgroundRect;
	}

	/**
	 * @return the part of the length that the value has of the span; 0 for an empty span
	 */
	private static int share(long value, long span, int length)
	{
		// A value of 25 in a span of 100 over 200 pixels gives 50; the division truncates toward
		// zero.
		return (span <= 0) ? 0 : (int) (value * length / span);
	}
}
