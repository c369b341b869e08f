/*
 * Links a resource proxy back to the client that holds it.
 */
package org.davic.resources;

/**
 * The object through which a client uses a resource.
 */
public interface ResourceProxy
{
	ResourceClient getClient();
}
