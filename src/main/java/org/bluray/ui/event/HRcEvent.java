/*
 * Remote-control key event that adds key codes only a Blu-ray remote has. It otherwise behaves
 * like the inherited HAVi event.
 */
package org.bluray.ui.event;

import java.awt.Component;

/**
 * A key event of a Blu-ray player's remote control, with the codes of the keys that only such a
 * remote has.
 */
public class HRcEvent extends org.havi.ui.event.HRcEvent
{
	/**
	 * The four extra codes are consecutive, from 462 to 465.
	 */
	public static final int VK_STILL_OFF = 462;

	public static final int VK_SECONDARY_AUDIO_ENABLE_DISABLE = 463;

	public static final int VK_SECONDARY_VIDEO_ENABLE_DISABLE = 464;

	public static final int VK_PG_TEXTST_ENABLE_DISABLE = 465;

	public HRcEvent(Component source, int id, long when, int modifiers, int keyCode, char keyChar)
	{
		// Every field goes straight to the inherited constructor; nothing extra is stored.
		super(source, id, when, modifiers, keyCode, keyChar);
	}
}
