/*
 * A presentation change that marks a return to normal content; only the source context is stored.
 */
package javax.tv.service.selection;

/**
 * The service context presents the normal content of its service, as after a selection.
 */
public class NormalContentEvent extends PresentationChangedEvent
{
	public NormalContentEvent(ServiceContext source)
	{
		super(source);
	}
}
