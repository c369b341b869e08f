/*
 * Keeps a FontData for each application ID, holding the fonts that application created, and passes
 * every query on to it. Every method locks the storage, so map access and the FontData calls made
 * inside it never overlap across threads. add creates an application's FontData with its first
 * font, and removeAll drops it whole. A query for an application that has no entry returns false
 * or null without touching FontData.
 */
package com.philips.bluray.ui.dvb;

import java.awt.Font;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.dvb.application.AppID;

/**
 * The fonts that each application created, shared by all font factories.
 */
public class FontDataStorage
{
	/**
	 * Maps an AppID to its FontData. An entry exists only after add has run for that application.
	 */
	private final Map fontData = new HashMap();

	public FontDataStorage()
	{
	}

	public synchronized boolean updateFontData(AppID id, URL url, String name, int style, int size)
	{
		FontData data = (FontData) fontData.get(id);
		// With no entry for the application, nothing is updated and the result is false.
		return data != null && data.updateFontData(url, name, style, size);
	}

	public synchronized Font getFont(AppID id, URL url, int style, int size)
	{
		FontData data = (FontData) fontData.get(id);
		return (data == null) ? null : data.getFont(url, style, size);
	}

	/**
	 * @return the fonts of the application, or null when it has none
	 */
	public synchronized Font[] getAllFonts(AppID id)
	{
		FontData data = (FontData) fontData.get(id);
		return (data == null) ? null : data.getAllFonts();
	}

	public synchronized void removeAll(AppID id)
	{
		fontData.remove(id);
	}

	public synchronized boolean exists(AppID id, URL url, int style, int size)
	{
		FontData data = (FontData) fontData.get(id);
		return data != null && data.exists(url, style, size);
	}

	public synchronized void add(AppID id, URL url, String name, int style, int size, Font font)
	{
		FontData data = (FontData) fontData.get(id);
		if (data == null)
		{
			data = new FontData();
			fontData.put(id, data);
		}
		data.add(url, name, style, size, font);
	}

	public synchronized void clear()
	{
		fontData.clear();
	}

	public synchronized boolean isEmpty()
	{
		return fontData.isEmpty();
	}
}
