/*
 * Feeds synthetic key events to the user event handler and checks what dispatchKeyEvent returns:
 * false for keys it passes on, true for keys it holds back. The check runs before and after the
 * title's key interest is set.
 */
package com.philips.bluray.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.event.KeyEvent;
import java.util.Collections;

import org.junit.Test;

public class UserEventFactoryTest
{
	private final Button component = new Button();

	@Test
	public void theApplicationsGetTheRemoteControlsKeysAndTheTitlesKeysOfInterest()
	{
		UserEventFactory events = UserEventFactory.getInstance();
		UserEventHandler handler = events.getEventHandler();
		try
		{
			assertFalse(handler.dispatchKeyEvent(key(KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n')));
			assertFalse(handler.dispatchKeyEvent(key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '7')));
			// keys that are not on the remote control, and the play key out of the title's interest
			assertTrue(handler.dispatchKeyEvent(key(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'a')));
			assertTrue(handler.dispatchKeyEvent(key(KeyEvent.KEY_PRESSED, 415, KeyEvent.CHAR_UNDEFINED)));
			// Once 415 is in the key interest list, the same press is passed on; destroy in
			// finally runs even on failure, so the shared singleton does not keep that state.
			events.getEventManager().setKeyInterest(Collections.singletonList(Integer.valueOf(415)));
			assertFalse(handler.dispatchKeyEvent(key(KeyEvent.KEY_PRESSED, 415, KeyEvent.CHAR_UNDEFINED)));
		}
		finally
		{
			events.destroy();
		}
	}

	/**
	 * Builds the event on a throwaway AWT Button, with the time and the modifiers set to 0.
	 */
	private KeyEvent key(int id, int code, char c)
	{
		return new KeyEvent(component, id, 0, 0, code, c);
	}
}
