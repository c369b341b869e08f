/*
 * The successful outcome of a media selection; all of its state lives in MediaSelectEvent.
 */
package javax.tv.media;

import javax.media.Controller;
import javax.tv.locator.Locator;

/**
 * A media selection that was made.
 */
public class MediaSelectSucceededEvent extends MediaSelectEvent
{
	public MediaSelectSucceededEvent(Controller source, Locator[] selection)
	{
		super(source, selection);
	}
}
