/*
 * A ServiceContextEvent for a stop in presentation; getSource returns the context passed in.
 */
package javax.tv.service.selection;

/**
 * The service context has stopped presenting, for a reason.
 */
public class PresentationTerminatedEvent extends ServiceContextEvent
{
	public PresentationTerminatedEvent(ServiceContext source, int reason)
	{
		super(source);
	}
}
