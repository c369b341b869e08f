package javax.tv.service.selection;

/**
 * The presentation of a service.
 */
public interface ServiceContext
{
	/**
	 * @return the handlers presenting the service's content
	 */
	ServiceContentHandler[] getServiceContentHandlers();
}
