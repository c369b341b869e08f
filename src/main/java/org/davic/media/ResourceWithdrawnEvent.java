/*
 * Controller event with no data of its own; its source is the player that lost the resources.
 */
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

/**
 * The player has lost resources it needs to present its media.
 */
public class ResourceWithdrawnEvent extends ControllerEvent
{
	public ResourceWithdrawnEvent(Controller from)
	{
		super(from);
	}
}
