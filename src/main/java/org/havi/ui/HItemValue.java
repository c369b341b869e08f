/*
 * A navigable that prefers selection input and adds item listeners and a selection sound.
 */
package org.havi.ui;

import org.havi.ui.event.HItemListener;

/**
 * A navigable component holding items that can be selected.
 */
public interface HItemValue extends HNavigable, HSelectionInputPreferred
{
	void addItemListener(HItemListener l);

	void removeItemListener(HItemListener l);

	void setSelectionSound(HSound sound);

	HSound getSelectionSound();
}
