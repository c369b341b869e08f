/*
 * Turns each action into a flip of the actioned bit, so the button stays on or off between
 * actions.
 */
package org.havi.ui;

import java.awt.Image;

import org.havi.ui.event.HActionEvent;

/**
 * A graphic button that stays actioned: each action switches it between on (the actioned state)
 * and off.
 */
public class HToggleButton extends HGraphicButton
{
	/**
	 * A button at (x, y) of the size, with the image for the normal state, off.
	 */
	public HToggleButton(Image image, int x, int y, int width, int height)
	{
		super(image, x, y, width, height);
	}

	public void processHActionEvent(HActionEvent event)
	{
		// XOR flips only that bit; other state bits, such as focus, stay as they are.
		setInteractionState(getInteractionState() ^ ACTIONED_STATE_BIT);
	}
}
