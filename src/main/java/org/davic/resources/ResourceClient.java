package org.davic.resources;

/**
 * The holder of a resource, asked to give it up and told when it is taken.
 */
public interface ResourceClient
{
	/**
	 * @return whether the client gives the resource up
	 */
	boolean requestRelease(ResourceProxy proxy, Object requestData);

	/**
	 * The resource is taken away; the client must stop using it.
	 */
	void release(ResourceProxy proxy);

	/**
	 * The resource has been taken away.
	 */
	void notifyRelease(ResourceProxy proxy);
}
