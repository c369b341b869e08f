/*
 * A single callback, report, receives each HScreenConfigurationEvent.
 */
package org.havi.ui.event;

import java.util.EventListener;

/**
 * Told of configuration changes of a screen device.
 */
public interface HScreenConfigurationListener extends EventListener
{
	void report(HScreenConfigurationEvent event);
}
