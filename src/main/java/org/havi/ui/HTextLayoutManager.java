package org.havi.ui;

import java.awt.Graphics;
import java.awt.Insets;

/**
 * Lays out and draws the text content of an HVisible for its look.
 */
public interface HTextLayoutManager
{
	/**
	 * Draws the text in the visible's area less the insets, in the graphics' colour.
	 */
	void render(String markedUpString, Graphics g, HVisible visible, Insets insets);
}
