/*
 * Turns the 32-bit key interest mask into key codes: bit i, counted from the top, selects KEYS[i].
 */
package com.philips.bluray.application.bdjo;

import java.util.ArrayList;
import java.util.List;

/**
 * The key interest table of a BDJO: the keys of the user that go to the title's applications.
 */
public class KeyInterestTable
{
	/**
	 * The key codes of the bits of the table, from its top bit: play, stop, fast forward, rewind,
	 * track next, track previous, pause, still off, secondary audio, secondary video and
	 * PG/text subtitle enable/disable (the HAVi and BD-J remote control key codes).
	 */
	private static final int[] KEYS = { 415, 413, 417, 412, 425, 424, 19, 462, 463, 464, 465 };

	private final long mask;

	/**
	 * @param mask the 32 bits of the table
	 */
	KeyInterestTable(long mask)
	{
		this.mask = mask;
	}

	/**
	 * @return the key codes (Integers) of the keys of interest
	 */
	public List getKeys()
	{
		List keys = new ArrayList();
		for (int i = 0; i < KEYS.length; i++)
		{
			// 0x80000000L >>> i picks bit 31 - i, and only the top 11 bits are tested; e.g. mask
			// 0xC0000000 gives the first two codes, 415 and 413. A new list is built on every
			// call.
			if ((mask & (0x80000000L >>> i)) != 0)
			{
				keys.add(Integer.valueOf(KEYS[i]));
			}
		}
		return keys;
	}
}
