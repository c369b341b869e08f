/*
 * A KeyEvent subtype that adds no state; its constructor passes source, id, time, modifiers, key
 * code and key char unchanged to KeyEvent.
 */
package org.havi.ui.event;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * A key event of the platform's input devices: the keys of java.awt.event.KeyEvent, and those
 * that its subclasses name.
 */
public class HKeyEvent extends KeyEvent
{
	public HKeyEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar)
	{
		super(source, id, when, modifiers, keyCode, keyChar);
	}
}
