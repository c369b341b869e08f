/*
 * Base of the service context events. The constructor only accepts a ServiceContext as the source.
 */
package javax.tv.service.selection;

import java.util.EventObject;

/**
 * A change of a service context's presentation.
 */
public class ServiceContextEvent extends EventObject
{
	public ServiceContextEvent(ServiceContext source)
	{
		super(source);
	}
}
