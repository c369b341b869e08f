/*
 * Sizes and places the elements of an HListGroup for its look. The element size comes from the
 * labels, icons, the group's fixed label and icon sizes, padding, the marker and the minimums for
 * the orientation. It is kept until the orientation changes or calculateElementSize is called
 * again, which callers must do when content or sizes change. From that size and the insets last
 * handed in by setInsets, the helper derives how many elements fit, each visible slot's rectangle,
 * the repaint area of a range of elements, and the group's minimum, preferred and maximum sizes.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * The layout of an HListGroup for HListGroupLook: the size of its elements, how many fit, where
 * each one, its icon, label and selection marker go.
 * <p>
 * An element holds, from the left: padding, the icon, the gap and the label, then, in a vertical
 * list, padding and the selection marker and padding. The label is as wide as the widest label
 * (or the group's label size) and as high as the font; the icon as large as the largest icon (or
 * the group's icon size). An element is at least the minimum size of its orientation, and, when
 * the group leaves the label width to the look, at least the default width.
 */
class ListGroupHelper
{
	private final int defaultHorizontalWidth;

	private final int defaultVerticalWidth;

	private final int padding;

	private final int iconLabelGap;

	private final Dimension markerSize;

	private final Dimension minimumHorizontal;

	private final Dimension minimumVertical;

	/**
	 * Zero until setInsets replaces it.
	 */
	private Insets insets = new Insets(0, 0, 0, 0);

	/** the orientation the element size was computed for */
	private int elementOrientation = -1;

	/** the element size, computed when it is first needed and on every change of content or sizes */
	private Dimension elementSize = null;

	ListGroupHelper(int defaultHorizontalWidth, int defaultVerticalWidth, int padding, int iconLabelGap,
		Dimension markerSize, int minimumHorizontalWidth, int minimumHorizontalHeight,
		int minimumVerticalWidth, int minimumVerticalHeight)
	{
		this.defaultHorizontalWidth = defaultHorizontalWidth;
		this.defaultVerticalWidth = defaultVerticalWidth;
		this.padding = padding;
		this.iconLabelGap = iconLabelGap;
		this.markerSize = markerSize;
		this.minimumHorizontal = new Dimension(minimumHorizontalWidth, minimumHorizontalHeight);
		this.minimumVertical = new Dimension(minimumVerticalWidth, minimumVerticalHeight);
	}

	/**
	 * @param pseudo the insets of the list inside the component
	 * @param element the insets of the elements (the same for this look)
	 */
	void setInsets(Insets pseudo, Insets element)
	{
		// Kept by reference, so later changes to the given object show in every size and slot
		// below.
		insets = pseudo;
	}

	/**
	 * Check boxes (multi-selection) and radio buttons have the same size, so the layout stays.
	 */
	void setCheckBox(boolean multiSelection)
	{
	}

	int getElementWidth(HListGroup group)
	{
		return getElementSize(group).width;
	}

	int getElementHeight(HListGroup group)
	{
		return getElementSize(group).height;
	}

	void calculateElementSize(HListGroup group)
	{
		elementSize = computeElementSize(group);
		elementOrientation = group.getOrientation();
	}

	private Dimension getElementSize(HListGroup group)
	{
		// Computes again only when nothing is cached or the orientation differs; a content change
		// needs an explicit calculateElementSize.
		if (elementSize == null || elementOrientation != group.getOrientation())
		{
			calculateElementSize(group);
		}
		return elementSize;
	}

	/**
	 * @return the insets of the group's look, which it hands on by setInsets
	 */
	private Insets getInsets(HListGroup group)
	{
		if (group.getLook() != null)
		{
			// The look's return value is dropped; the result is whatever the field holds after the
			// call.
			group.getLook().getInsets(group);
		}
		return insets;
	}

	private Dimension computeElementSize(HListGroup group)
	{
		HListElement[] elements = group.getListContent();
		FontMetrics fm = HToolkit.getFontMetrics(group);
		Dimension label = group.getLabelSize();
		Dimension icon = group.getIconSize();
		int labelWidth = label.width;
		// DEFAULT_* values in the group's label and icon sizes leave the choice to the look: the
		// label height comes from the font, and the icon sizes from the largest icon, starting at
		// 0.
		int labelHeight = (label.height == HListGroup.DEFAULT_LABEL_HEIGHT) ? fm.getHeight() : label.height;
		int iconWidth = (icon.width == HListGroup.DEFAULT_ICON_WIDTH) ? 0 : icon.width;
		int iconHeight = (icon.height == HListGroup.DEFAULT_ICON_HEIGHT) ? 0 : icon.height;
		for (int i = 0; elements != null && i < elements.length; i++)
		{
			// Labels are measured only when the group leaves the label width to the look; a fixed
			// width is kept even when a label is wider.
			if (label.width == HListGroup.DEFAULT_LABEL_WIDTH && elements[i].getLabel() != null)
			{
				labelWidth = Math.max(labelWidth, fm.stringWidth(elements[i].getLabel()));
			}
			Image image = elements[i].getIcon();
			if (image != null)
			{
				if (icon.width == HListGroup.DEFAULT_ICON_WIDTH)
				{
					iconWidth = Math.max(iconWidth, image.getWidth(group));
				}
				if (icon.height == HListGroup.DEFAULT_ICON_HEIGHT)
				{
					iconHeight = Math.max(iconHeight, image.getHeight(group));
				}
			}
		}
		// Clamps to 0 so a negative starting width never shrinks the element.
		labelWidth = Math.max(labelWidth, 0);
		// The gap counts only when there is an icon width. For example, padding 4, icon 20, gap 6
		// and label 100 give 4+20+6+100+4 = 134.
		int width = padding + iconWidth + (iconWidth > 0 ? iconLabelGap : 0) + labelWidth + padding;
		int height = Math.max(labelHeight, iconHeight) + 2 * padding;
		boolean vertical = isVertical(group);
		Dimension minimum = vertical ? minimumVertical : minimumHorizontal;
		if (vertical)
		{
			// A vertical list adds the marker and the padding after it at the right, and makes the
			// element at least as high as the marker plus padding above and below.
			width += markerSize.width + padding;
			height = Math.max(height, markerSize.height + 2 * padding);
		}
		if (label.width == HListGroup.DEFAULT_LABEL_WIDTH)
		{
			// The default width is a floor only when the label width is left to the look.
			width = Math.max(width, vertical ? defaultVerticalWidth : defaultHorizontalWidth);
		}
		return new Dimension(Math.max(width, minimum.width), Math.max(height, minimum.height));
	}

	/**
	 * @return the number of elements that fit in the group's area; 0 for an empty group
	 */
	int getNumVisible(HListGroup group)
	{
		// An empty group shows 0 elements, however large its area.
		if (group.getNumItems() == 0)
		{
			return 0;
		}
		Dimension size = group.getSize();
		Dimension element = getElementSize(group);
		Insets insets = getInsets(group);
		if (isVertical(group))
		{
			// Integer division counts whole elements only: 200 pixels high, less insets of 10 and
			// 10, over 40-pixel elements gives 4. The max stops an area smaller than the insets
			// from giving a negative count.
			return Math.max(0, (size.height - insets.top - insets.bottom) / element.height);
		}
		return Math.max(0, (size.width - insets.left - insets.right) / element.width);
	}

	/**
	 * @return the x offset of the selection marker from the left inset: at the right of the element
	 */
	int getCheckBoxOffset(HListGroup group)
	{
		// This is the left edge of the marker as laid out in computeElementSize: the marker and
		// the padding after it, counted back from the element's right edge.
		return getElementWidth(group) - padding - markerSize.width;
	}

	/**
	 * Draws the icon and label of the element at index into the element at (x, y), in the
	 * graphics' colour, both centred in the element's height.
	 */
	void drawLabelAndImage(HListGroup group, int index, Graphics g, int x, int y)
	{
		HListElement element = group.getItem(index);
		Dimension size = getElementSize(group);
		int left = x + padding;
		Image icon = element.getIcon();
		if (icon != null)
		{
			int h = icon.getHeight(group);
			// The icon is centred by its own height. The label then moves right by the group's
			// fixed icon width or, when that is left to the look, by this icon's own width, plus
			// the gap.
			g.drawImage(icon, left, y + (size.height - h) / 2, group);
			Dimension iconSize = group.getIconSize();
			left += ((iconSize.width == HListGroup.DEFAULT_ICON_WIDTH) ? icon.getWidth(group) : iconSize.width) + iconLabelGap;
		}
		String label = element.getLabel();
		if (label != null)
		{
			if (group.getFont() != null)
			{
				// The graphics take the group's font so that the drawn text matches the metrics
				// used below.
				g.setFont(group.getFont());
			}
			FontMetrics fm = HToolkit.getFontMetrics(group);
			// Centres the line box in the element: for height 40, line height 20 and ascent 15,
			// the baseline is y + 10 + 15 = y + 25.
			g.drawString(label, left, y + (size.height - fm.getHeight()) / 2 + fm.getAscent());
		}
	}

	/**
	 * @return the area of the elements from to to that are in view, in the group's coordinates;
	 *         an empty rectangle when none is
	 */
	Rectangle calculateAreaToRepaint(HListGroup group, int from, int to)
	{
		// Cuts the range to the visible window from the scroll position to the scroll position
		// plus the visible count minus 1: scroll 3 with 4 visible and a range of 0 to 10 gives 3
		// to 6.
		int first = Math.max(from, group.getScrollPosition());
		int last = Math.min(to, group.getScrollPosition() + getNumVisible(group) - 1);
		if (first > last || first < 0)
		{
			return new Rectangle(0, 0, 0, 0);
		}
		// The slots lie in one row or column, so the union of the first and last slot covers every
		// slot between them.
		Rectangle area = getSlot(group, first - group.getScrollPosition());
		area.add(getSlot(group, last - group.getScrollPosition()));
		return area;
	}

	/**
	 * @return the rectangle of the visible slot i, as HListGroupLook draws it
	 */
	private Rectangle getSlot(HListGroup group, int i)
	{
		Dimension size = group.getSize();
		Dimension element = getElementSize(group);
		Insets insets = getInsets(group);
		switch (group.getOrientation())
		{
		case HOrientable.ORIENT_RIGHT_TO_LEFT:
			// Right-to-left and bottom-to-top count slots back from the far inset, so slot 0 sits
			// at the right or bottom edge.
			return new Rectangle(size.width - insets.right - (i + 1) * element.width, insets.top, element.width, element.height);
		case HOrientable.ORIENT_TOP_TO_BOTTOM:
			return new Rectangle(insets.left, insets.top + i * element.height, element.width, element.height);
		case HOrientable.ORIENT_BOTTOM_TO_TOP:
			return new Rectangle(insets.left, size.height - insets.bottom - (i + 1) * element.height, element.width, element.height);
		default:
			return new Rectangle(insets.left + i * element.width, insets.top, element.width, element.height);
		}
	}

	/**
	 * @return one element in the insets
	 */
	Dimension getMinimumSize(HListGroup group)
	{
		return getListSize(group, 1);
	}

	/**
	 * @return all the elements in the insets
	 */
	Dimension getPreferredSize(HListGroup group)
	{
		// An empty group still asks for room for one element.
		return getListSize(group, Math.max(1, group.getNumItems()));
	}

	Dimension getMaximumSize(HListGroup group)
	{
		return getListSize(group, Math.max(1, group.getNumItems()));
	}

	private Dimension getListSize(HListGroup group, int count)
	{
		Dimension element = getElementSize(group);
		Insets insets = getInsets(group);
		if (isVertical(group))
		{
			return new Dimension(element.width + insets.left + insets.right, count * element.height + insets.top + insets.bottom);
		}
		return new Dimension(count * element.width + insets.left + insets.right, element.height + insets.top + insets.bottom);
	}

	private static boolean isVertical(HListGroup group)
	{
		return group.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM || group.getOrientation() == HOrientable.ORIENT_BOTTOM_TO_TOP;
	}
}
