/*
 * Immutable values that BDJObject.readTerminalInfo decodes from the terminal info section: the
 * font name string, and three fields unpacked from one flags byte.
 */
package com.philips.bluray.application.bdjo;

/**
 * The terminal info of a BDJO: the title's default font and HAVi configuration, and whether the
 * menu call and title search of the user are masked.
 */
public class TerminalInfo
{
	private final String defaultFontFileName;

	/**
	 * The top four bits of the flags byte, so 0 to 15; nothing here checks the narrower range
	 * stated below.
	 */
	private final int defaultHAViConfigurationId;

	/**
	 * Bit 3 of the flags byte; true means the user's menu call is masked.
	 */
	private final boolean menuCallMask;

	/**
	 * Bit 2 of the flags byte.
	 */
	private final boolean titleSearchMask;

	TerminalInfo(String defaultFontFileName, int defaultHAViConfigurationId, boolean menuCallMask, boolean titleSearchMask)
	{
		this.defaultFontFileName = defaultFontFileName;
		this.defaultHAViConfigurationId = defaultHAViConfigurationId;
		this.menuCallMask = menuCallMask;
		this.titleSearchMask = titleSearchMask;
	}

	/**
	 * @return the five digit name of the font file in BDMV/AUXDATA, "*****" for none
	 */
	public String getDefaultFontFileName()
	{
		return defaultFontFileName;
	}

	/**
	 * @return the initial HAVi configuration, 1 to 6
	 */
	public int getDefaultHAViConfigurationId()
	{
		return defaultHAViConfigurationId;
	}

	public boolean isMenuCallMask()
	{
		return menuCallMask;
	}

	public boolean isTitleSearchMask()
	{
		return titleSearchMask;
	}
}
