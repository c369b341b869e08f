/*
 * Checks HRcCapabilities' key representations: the defaults for code 403 (red, COLORED_KEY_0, with
 * a symbol) and for standard KeyEvent codes, and overriding a coloured key's string and colour
 * through system properties. Those properties are set before key 404 is first asked for. The
 * colour "ff00c000" is read as hexadecimal ARGB with alpha, equal to DVBColor(0xff00c000, true).
 * An unknown code still gets a representation, but its string is null and isSupported is false.
 */
package org.havi.ui.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.event.KeyEvent;

import org.dvb.ui.DVBColor;
import org.junit.Test;

public class HRcCapabilitiesTest
{
	@Test
	public void theColourKeysAreRepresentedAsTheSettingsSay()
	{
		HEventRepresentation red = HRcCapabilities.getRepresentation(403);
		assertEquals(Color.red, red.getColor());
		assertEquals("COLORED_KEY_0", red.getString());
		assertNotNull(red.getSymbol());
		// the keys of KeyEvent are named too
		assertEquals("ENTER", HRcCapabilities.getRepresentation(KeyEvent.VK_ENTER).getString());
		System.setProperty("havi.ui.event.VK_COLORED_KEY_1.string", "Green");
		System.setProperty("havi.ui.event.VK_COLORED_KEY_1.color", "ff00c000");
		HEventRepresentation green = HRcCapabilities.getRepresentation(404);
		assertEquals("Green", green.getString());
		assertEquals(new DVBColor(0xff00c000, true), green.getColor());
		assertEquals(null, HRcCapabilities.getRepresentation(99999).getString());
		assertEquals(true, HRcCapabilities.isSupported(406));
		assertEquals(false, HRcCapabilities.isSupported(99999));
	}
}
