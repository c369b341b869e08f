/*
 * Checks that HSceneFrame.setDefaultFont loads the font file named by an id from the disc's
 * BDMV/AUXDATA directory and gives the frame a font of that family. The size comes from the
 * Default Font Size user preference. An id with no matching file, such as *****, or of the wrong
 * length, such as abc, leaves the current font unchanged.
 */
package com.philips.bluray.graphics;

import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;

import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;
import org.junit.Test;

import com.philips.bluray.ti.TestDisc;

import player.Launcher;

public class HSceneFrameTest
{
	@Test
	public void theTitlesDefaultFontComesFromTheDisc() throws Exception
	{
		Launcher.loadNatives();
		File disc = TestDisc.create();
		System.setProperty("bluray.disc.root", disc.getPath());
		System.setProperty("bluray.default.font.name", "DejaVu Serif");
		// Copies a system DejaVu font into the test disc as 00000.otf, so the test needs that font
		// installed at this path.
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(), new File(disc, "BDMV/AUXDATA/00000.otf").toPath());
		try
		{
			HSceneFrame.setDefaultFont("00000");
			Font font = HSceneFrame.getInstance().getFont();
			assertEquals("DejaVu Serif", font.getFamily());
			// the size is the player's user setting
			GeneralPreference size = new GeneralPreference("Default Font Size");
			UserPreferenceManager.getInstance().read(size);
			assertEquals("26", size.getMostFavourite());
			assertEquals(26, font.getSize());

			HSceneFrame.setDefaultFont("*****");
			font = new Font("DejaVu Serif", Font.PLAIN, 26);
			// Expected font is the one already in effect: DejaVu Serif, plain, at the preference
			// size of 26.
			assertEquals(font, HSceneFrame.getInstance().getFont());
			HSceneFrame.setDefaultFont("abc");
			assertEquals(font, HSceneFrame.getInstance().getFont());
		}
		finally
		{
			HSceneFrame.setDefaultFont(null);
		}
	}
}
