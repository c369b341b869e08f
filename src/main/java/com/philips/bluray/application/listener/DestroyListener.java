/*
 * Implemented by parts of the platform that must release what an application held once it is
 * destroyed.
 */
package com.philips.bluray.application.listener;

import java.util.EventListener;

/**
 * Told when an application is destroyed, so that the resources it holds can be freed.
 */
public interface DestroyListener extends EventListener
{
	void destroy(ApplicationDestroyedEvent event);
}
