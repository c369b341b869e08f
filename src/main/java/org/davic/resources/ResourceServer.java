/*
 * Register and remove listeners for resource status events.
 */
package org.davic.resources;

/**
 * The server of resources, which tells listeners when their status changes.
 */
public interface ResourceServer
{
	void addResourceStatusEventListener(ResourceStatusListener listener);

	void removeResourceStatusEventListener(ResourceStatusListener listener);
}
