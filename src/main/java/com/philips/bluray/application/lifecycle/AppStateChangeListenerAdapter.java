/*
 * Delivers an application state change event to one listener by casting both to their state change
 * types.
 */
package com.philips.bluray.application.lifecycle;

import java.util.EventListener;
import java.util.EventObject;

import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;

import com.philips.util.listener.ListenerAdapter;

/**
 * Hands the state changes of an application to its AppStateChangeEventListeners.
 */
public class AppStateChangeListenerAdapter implements ListenerAdapter
{
	/**
	 * A listener or event of another type throws ClassCastException here, so the list this adapter
	 * serves must hold only state change listeners.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((AppStateChangeEventListener) listener).stateChange((AppStateChangeEvent) event);
	}
}
