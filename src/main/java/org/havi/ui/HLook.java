/*
 * A painter of an HVisible. It draws the visible in a given interaction state, reports size
 * limits, opacity and insets, and hears of changes as arrays of HChangeData.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/**
 * Draws an HVisible and answers its sizes.
 */
public interface HLook extends Cloneable
{
	void showLook(Graphics g, HVisible visible, int state);

	/**
	 * Tells the look that the visible changed, so it can repaint what changed.
	 */
	void widgetChanged(HVisible visible, HChangeData[] changes);

	Dimension getMinimumSize(HVisible visible);

	Dimension getPreferredSize(HVisible visible);

	Dimension getMaximumSize(HVisible visible);

	boolean isOpaque(HVisible visible);

	Insets getInsets(HVisible visible);
}
