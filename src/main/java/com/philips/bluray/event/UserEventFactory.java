/*
 * Keeps one handler and one manager for the whole platform, each made lazily under the factory's
 * lock. Asking for the handler makes the manager first and then registers the handler with the AWT
 * keyboard focus manager, so key filtering starts only at that point. Asking for the manager alone
 * installs nothing. destroy() unregisters the handler and forgets both objects, so the next
 * request makes a new pair whose key interest is empty.
 */
package com.philips.bluray.event;

import java.awt.KeyboardFocusManager;

/**
 * The platform's handling of the user's keys: the event handler takes the keys of the player's
 * remote control, and the event manager tells which of them go to the running title's
 * applications. Both exist from the first request until destroy().
 */
public class UserEventFactory
{
	private static final UserEventFactory instance = new UserEventFactory();

	private UserEventHandler handler = null;

	private UserEventManager manager = null;

	private UserEventFactory()
	{
	}

	public static UserEventFactory getInstance()
	{
		return instance;
	}

	/**
	 * @return the event handler, which receives the user's keys from its creation
	 */
	public synchronized UserEventHandler getEventHandler()
	{
		if (handler == null)
		{
			handler = new UserEventHandler(getEventManager());
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(handler);
		}
		return handler;
	}

	public synchronized UserEventManager getEventManager()
	{
		if (manager == null)
		{
			manager = new UserEventManager();
		}
		return manager;
	}

	/**
	 * Stops the handling of the user's keys.
	 */
	public synchronized void destroy()
	{
		if (handler != null)
		{
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(handler);
			handler = null;
		}
		manager = null;
	}
}
