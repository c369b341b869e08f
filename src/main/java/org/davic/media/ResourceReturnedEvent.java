/*
 * Controller event with no data of its own; its source is the player.
 */
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * The player has the resources again that it had lost.
 */
public class ResourceReturnedEvent extends ControllerEvent
{
	public ResourceReturnedEvent(Controller from)
	{
		super(from);
	}
}
