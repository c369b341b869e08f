/*
 * Event sent once a service context is destroyed; only the source context is stored.
 */
package javax.tv.service.selection;

/**
 * The service context has been destroyed.
 */
public class ServiceContextDestroyedEvent extends ServiceContextEvent
{
	public ServiceContextDestroyedEvent(ServiceContext source)
	{
		super(source);
	}
}
