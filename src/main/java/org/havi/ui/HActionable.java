package org.havi.ui;

import org.havi.ui.event.HActionEvent;

/**
 * A navigable component that can be actioned, as a button is.
 */
public interface HActionable extends HNavigable
{
	/**
	 * Actions the component.
	 */
	void processHActionEvent(HActionEvent event);

	/**
	 * @return the command of the component's action events, or null
	 */
	String getActionCommand();
}
