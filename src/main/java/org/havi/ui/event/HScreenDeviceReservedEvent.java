/*
 * A ResourceStatusEvent subtype with no fields of its own, so listeners tell it apart only by its
 * class.
 */
package org.havi.ui.event;

import org.davic.resources.ResourceStatusEvent;

/**
 * The device has been reserved. The source is the device.
 */
public class HScreenDeviceReservedEvent extends ResourceStatusEvent
{
	public HScreenDeviceReservedEvent(Object source)
	{
		super(source);
	}
}
