/*
 * Carries an HActionable's action as a plain AWT ActionEvent, passing source, id and command
 * unchanged to its constructor.
 */
package org.havi.ui.event;

import java.awt.event.ActionEvent;

import org.havi.ui.HActionable;

/**
 * The action of an HActionable component: ACTION_PERFORMED, with the component's command.
 */
public class HActionEvent extends ActionEvent
{
	public HActionEvent(HActionable source, int id, String command)
	{
		super(source, id, command);
	}
}
