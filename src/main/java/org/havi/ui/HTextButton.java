/*
 * Adds an action command and a momentary actioned state to a focusable text; it keeps no listeners
 * of its own.
 */
package org.havi.ui;

import org.havi.ui.event.HActionEvent;

/**
 * A text button: actioning it shows it pressed for a moment.
 */
public class HTextButton extends HText implements HActionable
{
	/**
	 * Null until setActionCommand is called.
	 */
	private String actionCommand = null;

	/**
	 * A button at (0, 0) of no size, with the text for all states.
	 */
	public HTextButton(String text)
	{
		super(text);
	}

	/**
	 * A button at (x, y) of the size, with the text for all states.
	 */
	public HTextButton(String text, int x, int y, int width, int height)
	{
		super(text, x, y, width, height);
	}

	/**
	 * The button passes through its actioned state, which its look shows pressed for a moment.
	 */
	public void processHActionEvent(HActionEvent event)
	{
		int state = getInteractionState();
		// Setting the bit and then restoring the saved state gives the look two changes: from
		// state 0, first ACTIONED_STATE_BIT, then 0 again.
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
