package org.havi.ui.event;

/**
 * The key codes of the remote control's keys.
 */
public class HRcEvent
{
	public static final int VK_COLORED_KEY_0 = 403;

	public static final int VK_COLORED_KEY_1 = 404;

	public static final int VK_COLORED_KEY_2 = 405;

	public static final int VK_COLORED_KEY_3 = 406;
}
