/*
 * Declares the selection mode, which decides whether keys change the chosen item, and the handler
 * that item events reach.
 */
package org.havi.ui;

import org.havi.ui.event.HItemEvent;

/**
 * A component whose items are chosen by keys while it is in selection mode.
 */
public interface HSelectionInputPreferred extends HOrientable
{
	boolean getSelectionMode();

	void setSelectionMode(boolean mode);

	void processHItemEvent(HItemEvent event);
}
