/*
 * Two callbacks receive an HItemValue's events: one for selection changes, one for current-item
 * changes.
 */
package org.havi.ui.event;

import java.util.EventListener;

/**
 * Told of the changes of an HItemValue.
 */
public interface HItemListener extends EventListener
{
	void selectionChanged(HItemEvent e);

	void currentItemChanged(HItemEvent e);
}
