/*
 * Callback that a PanningControl calls with a PanningChangeEvent.
 */
package org.bluray.media;

import java.util.EventListener;

/**
 * Told of the changes of the position a PanningControl sets.
 */
public interface PanningChangeListener extends EventListener
{
	void panningChange(PanningChangeEvent event);
}
