package org.havi.ui.event;

import java.awt.event.FocusListener;

/**
 * Told of the focus changes of an HNavigable.
 */
public interface HFocusListener extends FocusListener
{
}
