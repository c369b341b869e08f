/*
 * Callback for ServiceContextEvents; as an EventListener it can be kept by listener managers.
 */
package javax.tv.service.selection;

import java.util.EventListener;

/**
 * Is told the changes of a service context's presentation.
 */
public interface ServiceContextListener extends EventListener
{
	void receiveServiceContextEvent(ServiceContextEvent e);
}
