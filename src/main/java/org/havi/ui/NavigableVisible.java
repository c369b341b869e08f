/*
 * Gives HVisible subclasses the HNavigable behaviour by passing each navigation, sound, listener
 * and focus-event call straight to one FocusManager, so all of this component's focus state sits
 * in that manager.
 */
package org.havi.ui;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * A visible that can have the focus: its focus handling is a FocusManager's.
 */
abstract class NavigableVisible extends HVisible implements HNavigable
{
	/**
	 * Built during field initialization, after the HVisible constructor has run, with this
	 * component as its owner; subclasses reach it directly as well as through these methods.
	 */
	final FocusManager focusManager = new FocusManager(this);

	NavigableVisible(HLook look, int x, int y, int width, int height)
	{
		super(look, x, y, width, height);
	}

	public void setMove(int keyCode, HNavigable target)
	{
		focusManager.setMove(keyCode, target);
	}

	public HNavigable getMove(int keyCode)
	{
		return focusManager.getMove(keyCode);
	}

	public void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right)
	{
		focusManager.setFocusTraversal(up, down, left, right);
	}

	public boolean isSelected()
	{
		return focusManager.isSelected();
	}

	public void setGainFocusSound(HSound sound)
	{
		focusManager.setGainFocusSound(sound);
	}

	public void setLoseFocusSound(HSound sound)
	{
		focusManager.setLoseFocusSound(sound);
	}

	public HSound getGainFocusSound()
	{
		return focusManager.getGainFocusSound();
	}

	public HSound getLoseFocusSound()
	{
		return focusManager.getLoseFocusSound();
	}

	public void addHFocusListener(HFocusListener l)
	{
		focusManager.addHFocusListener(l);
	}

	public void removeHFocusListener(HFocusListener l)
	{
		focusManager.removeHFocusListener(l);
	}

	public int[] getNavigationKeys()
	{
		return focusManager.getNavigationKeys();
	}

	/**
	 * Focus events go to the same manager that isSelected reads and that holds the registered
	 * listeners and sounds.
	 */
	public void processHFocusEvent(HFocusEvent event)
	{
		focusManager.processHFocusEvent(event);
	}
}
