/*
 * Base for events about a change of content; getSource returns the context passed in.
 */
package javax.tv.service.selection;

/**
 * The content that the service context presents has changed.
 */
public class PresentationChangedEvent extends ServiceContextEvent
{
	public PresentationChangedEvent(ServiceContext source)
	{
		super(source);
	}
}
