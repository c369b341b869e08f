package com.philips.bluray.graphics;

import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.io.File;
import java.nio.file.Files;

import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;
import org.junit.Test;

import com.philips.bluray.ti.TestDisc;

public class HSceneFrameTest
{
	@Test
	public void theTitlesDefaultFontComesFromTheDisc() throws Exception
	{
		File disc = TestDisc.create();
		System.setProperty("bluray.disc.root", disc.getPath());
		System.setProperty("bluray.default.font.name", "DejaVu Serif");
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf").toPath(), new File(disc, "BDMV/AUXDATA/00000.otf").toPath());
		try
		{
			HSceneFrame.setDefaultFont("00000");
			Font font = HSceneFrame.getInstance().getFont();
			assertEquals("DejaVu Serif", font.getFamily());
			assertEquals(26, font.getSize());

			GeneralPreference size = new GeneralPreference("Default Font Size");
			size.add("30");
			UserPreferenceManager.getInstance().write(size);
			HSceneFrame.setDefaultFont("*****");
			assertEquals(30, HSceneFrame.getInstance().getFont().getSize());
			HSceneFrame.setDefaultFont("abc");
			assertEquals(30, HSceneFrame.getInstance().getFont().getSize());
		}
		finally
		{
			HSceneFrame.setDefaultFont(null);
		}
	}
}
