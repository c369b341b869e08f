/*
 * A plain EventObject whose only data is its source, passed unchanged to the superclass.
 */
package org.havi.ui.event;

import java.util.EventObject;

/**
 * The configuration of a screen device changed, or no longer fits a template; the source is the
 * device.
 */
public class HScreenConfigurationEvent extends EventObject
{
	public HScreenConfigurationEvent(Object source)
	{
		super(source);
	}
}
