/*
 * The failed outcome of a media selection; all of its state lives in MediaSelectEvent.
 */
package javax.tv.media;

import javax.media.Controller;
import javax.tv.locator.Locator;

/**
 * A media selection that could not be made.
 */
public class MediaSelectFailedEvent extends MediaSelectEvent
{
	public MediaSelectFailedEvent(Controller source, Locator[] selection)
	{
		super(source, selection);
	}
}
