/*
 * Separates managers from listener interfaces: a manager stores plain EventListeners and passes
 * each one to transmitEvent, which makes the typed call.
 */
package com.philips.util.listener;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Hands an event to one listener: the adapter knows the listener's interface and calls its
 * method with the event.
 */
public interface ListenerAdapter
{
	void transmitEvent(EventListener listener, EventObject event);
}
