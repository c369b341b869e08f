/*
 * Static helpers for AWT fonts. createFont opens the URL with the platform's rights, reads a
 * TrueType font from the stream, derives the requested style and point size, and always closes the
 * stream. The default font is a static setting read and written under the class lock.
 */
package misc.bluray.jvmbi;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import org.dvb.ui.FontFormatException;

/**
 * Makes fonts from font files for the platform's renderer, which is AWT's.
 */
public class FontHandler
{
	/** the platform's default font, from the title's BDJO; null for AWT's */
	private static Font defaultFont = null;

	private FontHandler()
	{
	}

	/**
	 * @return the font of the TrueType outline font file at the URL, in the style and size
	 */
	public static Font createFont(final URL url, String name, int style, int size) throws IOException, FontFormatException
	{
		// the renderer reads the file with the platform's rights: FontFactory has opened it first
		// with the rights it grants the caller
		InputStream in;
		try
		{
			in = (InputStream) AccessController.doPrivileged(new PrivilegedExceptionAction()
			{
				public Object run() throws IOException
				{
					return url.openStream();
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			// run declares only IOException, so this cast always holds.
			throw (IOException) e.getException();
		}
		try
		{
			// For example, style Font.BOLD with size 24 derives a bold 24-point font from the base
			// font read from the file.
			return Font.createFont(Font.TRUETYPE_FONT, in).deriveFont(style, (float) size);
		}
		catch (java.awt.FontFormatException e)
		{
			// AWT's format error is turned into the DVB FontFormatException that callers declare.
			throw new FontFormatException(url + " is not a valid font: " + e.getMessage());
		}
		finally
		{
			// Closes the stream whether the font was made or parsing failed.
			in.close();
		}
	}

	/**
	 * Frees a font made by createFont. AWT frees a font's data once the font is no longer
	 * referenced, so there is nothing to free here.
	 */
	public static void destroyFont(Font font)
	{
	}

	/**
	 * Sets the font of components that set none; null goes back to the renderer's own.
	 */
	public static synchronized void setDefaultFont(Font font)
	{
		defaultFont = font;
	}

	public static synchronized Font getDefaultFont()
	{
		return defaultFont;
	}
}
