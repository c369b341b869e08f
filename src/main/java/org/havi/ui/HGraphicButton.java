package org.havi.ui;

import java.awt.Image;

import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * A button showing an image per state (its look, an HGraphicLook at first, falls back to the
 * normal state's): actioning it shows its actioned image for a moment.
 */
public class HGraphicButton extends HVisible implements HActionable
{
	private static HGraphicLook defaultLook = new HGraphicLook();

	private final FocusManager focusManager;

	private String actionCommand = null;

	/**
	 * A button at (x, y) of the size, with the image for the normal state.
	 */
	public HGraphicButton(Image image, int x, int y, int width, int height)
	{
		super(null, x, y, width, height);
		setGraphicContent(image, NORMAL_STATE);
		try
		{
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
		}
		focusManager = new FocusManager(this);
	}

	/**
	 * The button passes through its actioned state, which its look shows for a moment.
	 */
	public void processHActionEvent(HActionEvent event)
	{
		int state = getInteractionState();
		setInteractionState(state | ACTIONED_STATE_BIT);
		setInteractionState(state);
	}

	public String getActionCommand()
	{
		return actionCommand;
	}

	public void setActionCommand(String command)
	{
		actionCommand = command;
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

	public void processHFocusEvent(HFocusEvent event)
	{
		focusManager.processHFocusEvent(event);
	}
}
