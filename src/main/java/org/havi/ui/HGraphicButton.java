/*
 * A button that keeps an action command. On an action event it sets the actioned bit and then
 * clears it, leaving the look to show the change. One HGraphicLook instance is shared as the first
 * look of every graphic button.
 */
package org.havi.ui;

import java.awt.Image;

import org.havi.ui.event.HActionEvent;

/**
 * A button showing an image per state (its look, an HGraphicLook at first, falls back to the
 * normal state's): actioning it shows its actioned image for a moment.
 */
public class HGraphicButton extends NavigableVisible implements HActionable
{
	private static HGraphicLook defaultLook = new HGraphicLook();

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
			// An HInvalidLookException from setLook is ignored.
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
		}
	}

	/**
	 * The button passes through its actioned state, which its look shows for a moment.
	 */
	public void processHActionEvent(HActionEvent event)
	{
		int state = getInteractionState();
		// The two calls run back to back and restore the state read before them, so the actioned
		// bit is never left set.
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
}
