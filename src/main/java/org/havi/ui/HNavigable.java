/*
 * Declares the contract of a focusable component. It covers moves from a key to another navigable,
 * with setFocusTraversal setting the four arrow moves in one call, and the gain and lose sounds.
 * It also covers focus listeners, and processHFocusEvent, which receives the component's focus
 * changes.
 */
package org.havi.ui;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * A component that can have the focus and passes it on by key.
 */
public interface HNavigable
{
	void setMove(int keyCode, HNavigable target);

	HNavigable getMove(int keyCode);

	void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right);

	/**
	 * @return whether the component has the focus
	 */
	boolean isSelected();

	void setGainFocusSound(HSound sound);

	void setLoseFocusSound(HSound sound);

	HSound getGainFocusSound();

	HSound getLoseFocusSound();

	void addHFocusListener(HFocusListener l);

	void removeHFocusListener(HFocusListener l);

	/**
	 * @return the key codes that move the focus, or null
	 */
	int[] getNavigationKeys();

	void processHFocusEvent(HFocusEvent event);
}
