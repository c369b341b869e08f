/*
 * Callback that receives resource status events.
 */
package org.davic.resources;

import java.util.EventListener;

/**
 * Told of status changes of resources.
 */
public interface ResourceStatusListener extends EventListener
{
	void statusChanged(ResourceStatusEvent event);
}
