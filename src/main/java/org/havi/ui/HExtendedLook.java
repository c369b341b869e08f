/*
 * A look whose painting is split into three calls, each taking the graphics, the visible and its
 * interaction state.
 */
package org.havi.ui;

import java.awt.Graphics;

/**
 * A look that paints in three steps: background, borders, then content.
 */
public interface HExtendedLook extends HLook
{
	void fillBackground(Graphics g, HVisible visible, int state);

	void renderBorders(Graphics g, HVisible visible, int state);

	void renderVisible(Graphics g, HVisible visible, int state);
}
