/*
 * Keeps the caret within the text at every change: setting the text pulls the caret back, and
 * setCaretCharPosition clamps it. takeKey changes state only through the setters, so the look is
 * told of each change of edit mode, caret and text.
 */
package org.havi.ui;

import java.awt.event.KeyEvent;

/**
 * A line of text with a caret, shown by its look (an HSinglelineEntryLook at first). Its text is
 * the same in all states; the caret shows while it is in edit mode; an echo character, when set,
 * is shown for each character. While it has the focus, enter starts and ends the edit mode; in
 * edit mode a typed character goes in at the caret, and left and right move the caret.
 */
public class HSinglelineEntry extends NavigableVisible
{
	private static HSinglelineEntryLook defaultLook = new HSinglelineEntryLook();

	private int caretCharPosition = 0;

	private boolean editMode = false;

	/** the echo character, 0 for none */
	private char echoChar = 0;

	/**
	 * An empty entry at (0, 0) of no size.
	 */
	public HSinglelineEntry()
	{
		super(null, 0, 0, 0, 0);
		try
		{
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
		}
	}

	/**
	 * Sets the text of all states, whatever the state given; the caret stays within it.
	 */
	public void setTextContent(String content, int state)
	{
		// The text goes to ALL_STATES whatever state is passed, so NORMAL_STATE always holds the
		// text that getTextLength reads.
		super.setTextContent(content, ALL_STATES);
		// A shorter text pulls the caret back, so caret 5 with the new text "ab" moves to 2; a
		// longer text leaves the caret where it was.
		if (caretCharPosition > getTextLength())
		{
			setCaretCharPosition(getTextLength());
		}
	}

	public int getCaretCharPosition()
	{
		return caretCharPosition;
	}

	/**
	 * Puts the caret before the character at the position, brought within the text.
	 * 
	 * @return the caret's position
	 */
	public int setCaretCharPosition(int position)
	{
		int old = caretCharPosition;
		// Clamped from 0 to the text length: with the text "abc", 7 gives 3 and -2 gives 0.
		caretCharPosition = Math.max(0, Math.min(position, getTextLength()));
		// The look is told the old position even when the position did not change.
		notifyLook(CARET_POSITION_CHANGE, Integer.valueOf(old));
		return caretCharPosition;
	}

	public boolean getEditMode()
	{
		return editMode;
	}

	public void setEditMode(boolean edit)
	{
		boolean old = editMode;
		editMode = edit;
		notifyLook(EDIT_MODE_CHANGE, Boolean.valueOf(old));
	}

	public boolean echoCharIsSet()
	{
		// 0 means no echo, so the character 0 itself cannot serve as an echo.
		return echoChar != 0;
	}

	public char getEchoChar()
	{
		return echoChar;
	}

	/**
	 * Sets the character shown for each character of the text; 0 shows the text.
	 */
	public void setEchoChar(char c)
	{
		char old = echoChar;
		echoChar = c;
		notifyLook(ECHO_CHAR_CHANGE, Character.valueOf(old));
	}

	/**
	 * Takes its keys before those that move the focus.
	 */
	protected void processKeyEvent(KeyEvent e)
	{
		// Only pressed keys that are not yet consumed are tried; released and typed events go
		// straight to super.
		if (e.getID() == KeyEvent.KEY_PRESSED && !e.isConsumed() && takeKey(e))
		{
			e.consume();
		}
		super.processKeyEvent(e);
	}

	/**
	 * Acts on a pressed key: enter starts or ends the edit mode; in edit mode left and right move
	 * the caret and a typed character goes in at the caret.
	 * 
	 * @return whether the key was taken
	 */
	boolean takeKey(KeyEvent e)
	{
		int caret = getCaretCharPosition();
		char c = e.getKeyChar();
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			// Enter toggles the edit mode whether editing is on or off, so it is always taken.
			setEditMode(!editMode);
		}
		else if (!editMode)
		{
			// Outside edit mode, every other key is left for the focus handling.
			return false;
		}
		else if (e.getKeyCode() == KeyEvent.VK_LEFT)
		{
			// Left at position 0 stays at 0 through the clamp, but the key is still taken.
			setCaretCharPosition(caret - 1);
		}
		else if (e.getKeyCode() == KeyEvent.VK_RIGHT)
		{
			setCaretCharPosition(caret + 1);
		}
		else if (c != KeyEvent.CHAR_UNDEFINED && !Character.isISOControl(c))
		{
			String text = getTextContent(NORMAL_STATE);
			text = (text == null) ? "" : text;
			// The text is set before the caret moves, so the clamp in setCaretCharPosition sees
			// the longer text: "ab" with the caret at 1 and 'x' typed gives "axb" with the caret
			// at 2.
			setTextContent(text.substring(0, caret) + c + text.substring(caret), ALL_STATES);
			setCaretCharPosition(caret + 1);
		}
		else
		{
			// Control characters and keys with no character are not taken in edit mode.
			return false;
		}
		return true;
	}

	private int getTextLength()
	{
		String text = getTextContent(NORMAL_STATE);
		return (text == null) ? 0 : text.length();
	}
}
