/*
 * Adds remote-control key codes to HKeyEvent; the constructor forwards every argument unchanged,
 * so an HRcEvent differs from its parent only by its type and these constants.
 */
package org.havi.ui.event;

import java.awt.Component;

/**
 * A key event of the remote control, with the codes of the remote's keys that KeyEvent does not
 * have.
 */
public class HRcEvent extends HKeyEvent
{
	/**
	 * The four coloured keys take the consecutive codes 403 to 406, so a single range test on a
	 * key code covers all of them.
	 */
	public static final int VK_COLORED_KEY_0 = 403;

	public static final int VK_COLORED_KEY_1 = 404;

	public static final int VK_COLORED_KEY_2 = 405;

	public static final int VK_COLORED_KEY_3 = 406;

	public static final int VK_REWIND = 412;

	public static final int VK_STOP = 413;

	public static final int VK_PLAY = 415;

	public static final int VK_FAST_FWD = 417;

	public static final int VK_TRACK_PREV = 424;

	public static final int VK_TRACK_NEXT = 425;

	public HRcEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar)
	{
		super(source, id, when, modifiers, keyCode, keyChar);
	}
}
