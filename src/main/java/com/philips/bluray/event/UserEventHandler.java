package com.philips.bluray.event;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Receives the user's keys before they are dispatched to the focused component: the keys that do
 * not go to the applications are the player's, and are not dispatched.
 */
public class UserEventHandler implements KeyEventDispatcher
{
	private final UserEventManager manager;

	UserEventHandler(UserEventManager manager)
	{
		this.manager = manager;
	}

	public boolean dispatchKeyEvent(KeyEvent e)
	{
		// a typed event has no key code: it goes with the key of its character
		int key = (e.getID() == KeyEvent.KEY_TYPED) ? KeyEvent.getExtendedKeyCodeForChar(e.getKeyChar()) : e.getKeyCode();
		if (manager.isForApplications(key))
		{
			return false;
		}
		e.consume();
		return true;
	}
}
