/*
 * Sits in the AWT key dispatch chain as a KeyEventDispatcher. For each key event it asks the
 * manager and the focused scene, and then either lets the event go on to normal dispatch or stops
 * it there.
 */
package com.philips.bluray.event;

import java.awt.KeyEventDispatcher;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import org.havi.ui.HActionable;
import org.havi.ui.HScene;
import org.havi.ui.event.HActionEvent;

import com.philips.bluray.application.util.SupportedKeys;
import com.philips.bluray.graphics.HSceneFrame;

/**
 * Receives the user's keys before they are dispatched to the focused component: the keys that do
 * not go to the applications are the player's, and are not dispatched. A key that goes to them is
 * handed to the focused scene first: the remote control's keys outside its key group are not
 * dispatched, and a key press fires the scene's shortcut of that key.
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
		HScene scene = HSceneFrame.getFocussedScene();
		// a scene's key group (by default the remote control's keys) chooses among those keys; the
		// keys of the title's key interest table go to its applications beside them
		if (manager.isForApplications(key) && (scene == null || !SupportedKeys.isSupported(key) || scene.getKeyEvents().contains(key)))
		{
			HActionable shortcut = (scene != null && scene.isEnableShortcuts()) ? scene.getShortcutComponent(key) : null;
			// Only the press fires the shortcut, so one stroke does not fire it again on its typed
			// and released events.
			if (shortcut != null && e.getID() == KeyEvent.KEY_PRESSED)
			{
				shortcut.processHActionEvent(new HActionEvent(shortcut, ActionEvent.ACTION_PERFORMED, shortcut.getActionCommand()));
			}
			// Returning false lets AWT go on dispatching the event to the focused component.
			return false;
		}
		e.consume();
		return true;
	}
}
