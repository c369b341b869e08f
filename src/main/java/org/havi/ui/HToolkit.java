/*
 * Static drawing helpers for the looks, with no state kept between calls. They supply a fixed
 * selection colour, a chain of fallback interaction states, and the placement of sized content in
 * an area by resize mode and alignment. They also give the largest or smallest content size of a
 * visible over every state. The size helpers read each state's content through the visible's
 * getters. Text is measured with getFontMetrics, which tries the component's font, then the
 * platform default, then a fixed sans-serif font.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;

import misc.bluray.jvmbi.FontHandler;

/**
 * The platform's drawing rules that the looks share: the selection colour, the state to fall
 * back to for missing content, where content goes in an area, and the sizes of content.
 */
public class HToolkit
{
	/** the colour of selected items and of range bars */
	private static final Color SELECT_COLOR = new Color(0xff, 0xc0, 0x00);

	/** the font of a component that has none when the platform has no default font */
	private static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 24);

	/**
	 * No instances are made; every member is static.
	 */
	private HToolkit()
	{
	}

	public static Color getSelectColor(HVisible visible)
	{
		// The visible is not read, so every visible gets the same colour.
		return SELECT_COLOR;
	}

	/**
	 * @return the state whose content is shown when a state has none; every state falls back,
	 *         step by step, to NORMAL_STATE
	 */
	public static int getFallBackState(int state)
	{
		// Each case steps one state closer to NORMAL_STATE, so a caller that loops until it finds
		// content always ends there. For example, DISABLED_ACTIONED_FOCUSED_STATE goes to
		// DISABLED_ACTIONED_STATE, then ACTIONED_STATE, then FOCUSED_STATE, which falls to the
		// default, NORMAL_STATE.
		switch (state)
		{
		case HState.ACTIONED_STATE:
		case HState.ACTIONED_FOCUSED_STATE:
			return HState.FOCUSED_STATE;
		case HState.DISABLED_FOCUSED_STATE:
			return HState.DISABLED_STATE;
		case HState.DISABLED_ACTIONED_STATE:
			return HState.ACTIONED_STATE;
		case HState.DISABLED_ACTIONED_FOCUSED_STATE:
			return HState.DISABLED_ACTIONED_STATE;
		default:
			return HState.NORMAL_STATE;
		}
	}

	/**
	 * @return where content of the size goes in the area: RESIZE_NONE keeps its size (cut to
	 *         the area), RESIZE_PRESERVE_ASPECT fits it keeping its aspect ratio and
	 *         RESIZE_ARBITRARY fills the area; then it is aligned
	 */
	public static Rectangle getImagePositionRectangle(Dimension size, Rectangle area, int halign, int valign, int resizeMode)
	{
		int w = size.width;
		int h = size.height;
		// Justify on both axes fills the area as RESIZE_ARBITRARY does, but not under RESIZE_NONE,
		// which keeps the content's own size; && binds tighter than ||.
		if (resizeMode == HVisible.RESIZE_ARBITRARY || halign == HVisible.HALIGN_JUSTIFY && valign == HVisible.VALIGN_JUSTIFY && resizeMode != HVisible.RESIZE_NONE)
		{
			w = area.width;
			h = area.height;
		}
		else if (resizeMode == HVisible.RESIZE_PRESERVE_ASPECT && w > 0 && h > 0)
		{
			// The smaller ratio makes the content fit both ways: 200x100 content in a 100x100 area
			// gives a scale of 0.5 and a size of 100x50. Zero-sized content skips this branch and
			// is only cut to the area.
			double scale = Math.min((double) area.width / w, (double) area.height / h);
			w = (int) (w * scale);
			h = (int) (h * scale);
		}
		else
		{
			// RESIZE_NONE and any unknown mode cut the size to the area, so for an area of
			// non-negative size the alignment offsets below are never negative.
			w = Math.min(w, area.width);
			h = Math.min(h, area.height);
		}
		int x = area.x;
		if (halign == HVisible.HALIGN_CENTER)
		{
			// Centring splits the spare room and rounds down: 30 spare pixels put x at area.x +
			// 15. HALIGN_LEFT and HALIGN_JUSTIFY keep area.x.
			x += (area.width - w) / 2;
		}
		else if (halign == HVisible.HALIGN_RIGHT)
		{
			x += area.width - w;
		}
		int y = area.y;
		// VALIGN_TOP and VALIGN_JUSTIFY keep area.y; bottom alignment puts all the spare room
		// above the content.
		if (valign == HVisible.VALIGN_CENTER)
		{
			y += (area.height - h) / 2;
		}
		else if (valign == HVisible.VALIGN_BOTTOM)
		{
			y += area.height - h;
		}
		return new Rectangle(x, y, w, h);
	}

	/**
	 * @return the largest (max) or smallest image size of the visible's animate content over all
	 *         states; (0, 0) for the largest and (Integer.MAX_VALUE, Integer.MAX_VALUE) for the
	 *         smallest when there is none
	 */
	public static Dimension getMaxMinAnimateContentSize(HVisible visible, boolean max)
	{
		// The start values are neutral for max and min, so the first image sets the result
		// outright; with no image at all they come back unchanged.
		Dimension result = max ? new Dimension(0, 0) : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		for (int state = HState.FIRST_STATE; state <= HState.LAST_STATE; state++)
		{
			Image[] images = visible.getAnimateContent(state);
			// A state without animate content has a null array and adds nothing; a null entry in
			// the array is skipped by addImageSize.
			for (int i = 0; images != null && i < images.length; i++)
			{
				addImageSize(result, images[i], visible, max);
			}
		}
		return result;
	}

	/**
	 * @return the largest (max) or smallest image size of the visible's graphic content over all
	 *         states, as getMaxMinAnimateContentSize
	 */
	public static Dimension getMaxMinGraphicContentSize(HVisible visible, boolean max)
	{
		Dimension result = max ? new Dimension(0, 0) : new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
		for (int state = HState.FIRST_STATE; state <= HState.LAST_STATE; state++)
		{
			addImageSize(result, visible.getGraphicContent(state), visible, max);
		}
		return result;
	}

	/**
	 * Grows (max) or shrinks the size to take in the image's, when there is an image.
	 */
	private static void addImageSize(Dimension size, Image image, HVisible visible, boolean max)
	{
		if (image != null)
		{
			// The visible is the image observer for the size queries.
			int w = image.getWidth(visible);
			int h = image.getHeight(visible);
			size.width = max ? Math.max(size.width, w) : Math.min(size.width, w);
			size.height = max ? Math.max(size.height, h) : Math.min(size.height, h);
		}
	}

	/**
	 * @return the size of the largest text content of the visible over all states, in its font:
	 *         the widest line, and the height of its lines (split at line feeds); (0, 0) when it
	 *         has none
	 */
	public static Dimension getMaxStringSize(HVisible visible)
	{
		FontMetrics metrics = getFontMetrics(visible);
		Dimension result = new Dimension(0, 0);
		for (int state = HState.FIRST_STATE; state <= HState.LAST_STATE; state++)
		{
			String text = visible.getTextContent(state);
			if (text != null)
			{
				// The -1 limit keeps trailing empty lines, so "a\n" counts as two lines. The
				// height is the line count times the font's line height, so three lines at 20
				// pixels give 60.
				String[] lines = text.split("\n", -1);
				for (int i = 0; i < lines.length; i++)
				{
					result.width = Math.max(result.width, metrics.stringWidth(lines[i]));
				}
				result.height = Math.max(result.height, lines.length * metrics.getHeight());
			}
		}
		return result;
	}

	/**
	 * @return the width of the string and the height of a line, in the metrics' font
	 */
	public static Dimension getStringDims(String string, FontMetrics metrics)
	{
		return new Dimension(metrics.stringWidth(string), metrics.getHeight());
	}

	/**
	 * @return the metrics of the component's font, or of the platform's default font when it has
	 *         none, as a component out of a scene has
	 */
	public static FontMetrics getFontMetrics(Component component)
	{
		// A component may have no font of its own; the platform default comes next, and
		// DEFAULT_FONT only when that is null too.
		Font font = component.getFont();
		if (font == null)
		{
			font = FontHandler.getDefaultFont();
		}
		return component.getFontMetrics(font != null ? font : DEFAULT_FONT);
	}
}
