/*
 * Abstract base of selection outcomes. It holds the controller as the EventObject source and the
 * locators selected; the succeeded and failed events extend it.
 */
package javax.tv.media;

import java.util.EventObject;

import javax.media.Controller;
import javax.tv.locator.Locator;

/**
 * The outcome of a media selection: the controller it was made on and the locators selected.
 */
public abstract class MediaSelectEvent extends EventObject
{
	private final Locator[] selection;

	public MediaSelectEvent(Controller source, Locator[] selection)
	{
		super(source);
		this.selection = selection;
	}

	public Controller getController()
	{
		return (Controller) getSource();
	}

	public Locator[] getSelection()
	{
		// Returns the stored array without copying it, so a change made by one caller is seen by
		// all.
		return selection;
	}
}
