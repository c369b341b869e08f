/*
 * Keeps two listener lists for one player and delivers each ControllerEvent to the platform's list
 * first, then to the xlets'. Both managers deliver each event through transmitEvent, called back
 * once for each listener.
 */
package com.philips.bluray.media.player;

import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;

/**
 * The listeners of a player: the platform's own (its controls, the title context), which get each
 * event first, and the xlets'.
 */
public class PlayerListenerManager implements ListenerAdapter
{
	private final ListenerManager internalListeners = new PlainListenerManager(this);

	private final ListenerManager listeners = new CleanListenerManager(this);

	void addInternalListener(ControllerListener listener)
	{
		internalListeners.addListener(listener);
	}

	void removeInternalListener(ControllerListener listener)
	{
		internalListeners.removeListener(listener);
	}

	void addListener(ControllerListener listener)
	{
		listeners.addListener(listener);
	}

	void removeListener(ControllerListener listener)
	{
		listeners.removeListener(listener);
	}

	void postEvent(ControllerEvent event)
	{
		// Internal listeners go first, so the platform's controls see an event before any xlet
		// listener does.
		internalListeners.dispatchEvent(event);
		listeners.dispatchEvent(event);
	}

	/**
	 * The casts hold because this class adds only ControllerListeners and posts only
	 * ControllerEvents.
	 */
	public void transmitEvent(EventListener listener, EventObject event)
	{
		((ControllerListener) listener).controllerUpdate((ControllerEvent) event);
	}
}
