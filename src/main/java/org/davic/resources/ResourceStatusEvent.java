/*
 * Event with no data of its own; its source is the resource whose status changed.
 */
package org.davic.resources;

import java.util.EventObject;

/**
 * A change of the status of a resource; the source is the resource.
 */
public class ResourceStatusEvent extends EventObject
{
	public ResourceStatusEvent(Object source)
	{
		super(source);
	}
}
