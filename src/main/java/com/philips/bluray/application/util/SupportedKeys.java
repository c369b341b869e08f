/*
 * Holds the fixed table of key codes that always reach applications and answers whether a key is
 * in it. Nothing changes the table after the class is loaded.
 */
package com.philips.bluray.application.util;

import java.awt.event.KeyEvent;

import org.havi.ui.event.HRcEvent;

/**
 * The keys of the player's remote control that reach applications: the arrows, enter, the digits
 * and the four colour keys.
 */
public class SupportedKeys
{
	private static final int[] KEYS = {
		KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER,
		KeyEvent.VK_0, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
		KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9,
		HRcEvent.VK_COLORED_KEY_0, HRcEvent.VK_COLORED_KEY_1, HRcEvent.VK_COLORED_KEY_2, HRcEvent.VK_COLORED_KEY_3 };

	private SupportedKeys()
	{
	}

	public static int[] getSupportedKeys()
	{
		// A copy is handed out, so a caller that writes into the array cannot change what
		// isSupported reads.
		return (int[]) KEYS.clone();
	}

	public static boolean isSupported(int keyCode)
	{
		for (int i = 0; i < KEYS.length; i++)
		{
			if (KEYS[i] == keyCode)
			{
				return true;
			}
		}
		return false;
	}
}
