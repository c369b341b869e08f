/*
 * Parses a font index XML file into an array of FontEntry, one for each font element, in document
 * order. The file is checked and parsed inside a privileged block, and the failures are sorted by
 * kind: I/O errors pass through, XML errors become FontFormatException, and anything else becomes
 * IOException. The root must then be fontdirectory. For each font, the parser reads every style
 * element, the first size element, and the required name and filename. A missing name or filename,
 * or a size that is not a number, rejects the whole index.
 */
package com.philips.bluray.ui.dvb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.dvb.ui.FontFormatException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a font index (dvb.fontindex):
 * <pre>
 * &lt;fontdirectory&gt;
 *   &lt;font&gt;
 *     &lt;name&gt;Serif&lt;/name&gt; &lt;fontformat&gt;OTF&lt;/fontformat&gt; &lt;filename&gt;00000.otf&lt;/filename&gt;
 *     &lt;style&gt;PLAIN&lt;/style&gt; ...        (none: every style)
 *     &lt;size min="10" max="72"/&gt;       (optional; min 0 and max "maxint" by default)
 *   &lt;/font&gt; ...
 * &lt;/fontdirectory&gt;
 * </pre>
 * The DTD that the DOCTYPE names is not read.
 */
public class FontParser
{
	public FontParser()
	{
	}

	/**
	 * @return the fonts of the index, in its order
	 * @throws FileNotFoundException when there is no index at the path
	 * @throws FontFormatException when the index is not a valid font index
	 */
	public FontEntry[] getFontList(String path) throws IOException, FontFormatException
	{
		final File file = new File(path);
		Element root;
		try
		{
			// the index is read with the platform's rights, also when an xlet makes a FontFactory
			root = (Element) AccessController.doPrivileged(new PrivilegedExceptionAction()
			{
				public Object run() throws IOException, ParserConfigurationException, SAXException
				{
					// This check gives FileNotFoundException for a missing path or a directory
					// before any parser is set up.
					if (!file.isFile())
					{
						throw new FileNotFoundException(file.getPath());
					}
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					// Turns off loading of the external DTD, so parsing never needs the file named
					// in the DOCTYPE. setFeature throws ParserConfigurationException if the
					// factory does not support this feature name, and that ends as an IOException
					// below.
					factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder builder = factory.newDocumentBuilder();
					return builder.parse(file).getDocumentElement();
				}
			});
		}
		catch (PrivilegedActionException e)
		{
			// Unwraps the action's checked exception. A FileNotFoundException is an IOException,
			// so it reaches the caller unchanged.
			if (e.getException() instanceof IOException)
			{
				throw (IOException) e.getException();
			}
			if (e.getException() instanceof SAXException)
			{
				throw new FontFormatException("Invalid font index " + path + ": " + e.getException().getMessage());
			}
			// The only exception left here is ParserConfigurationException, which is rethrown as
			// an IOException carrying its message.
			throw new IOException(e.getException().getMessage());
		}
		// Only the root's tag name is checked. The rest of the document is not validated.
		if (!"fontdirectory".equals(root.getTagName()))
		{
			throw new FontFormatException("Invalid font index " + path + ": no fontdirectory");
		}
		// getElementsByTagName searches all descendants, so a font element anywhere under the root
		// counts, and the count sets the array length.
		NodeList fonts = root.getElementsByTagName("font");
		FontEntry[] entries = new FontEntry[fonts.getLength()];
		for (int i = 0; i < entries.length; i++)
		{
			Element font = (Element) fonts.item(i);
			List styles = new ArrayList();
			NodeList styleNodes = font.getElementsByTagName("style");
			for (int j = 0; j < styleNodes.getLength(); j++)
			{
				// The text is trimmed so that whitespace around a style name in the XML does not
				// stop hasStyle from matching it.
				styles.add(styleNodes.item(j).getTextContent().trim());
			}
			// These defaults apply when there is no size element or attribute: every size from 0
			// to Integer.MAX_VALUE.
			int min = 0;
			int max = Integer.MAX_VALUE;
			NodeList sizes = font.getElementsByTagName("size");
			try
			{
				// Only the first size element counts; any further ones are ignored.
				if (sizes.getLength() > 0)
				{
					Element size = (Element) sizes.item(0);
					if (size.hasAttribute("min"))
					{
						min = Integer.parseInt(size.getAttribute("min"));
					}
					// The value "maxint" keeps the Integer.MAX_VALUE default. Any other text must
					// parse as an int: max="72" gives 72, while max="big" throws
					// NumberFormatException.
					if (size.hasAttribute("max") && !"maxint".equals(size.getAttribute("max")))
					{
						max = Integer.parseInt(size.getAttribute("max"));
					}
				}
			}
			catch (NumberFormatException e)
			{
				throw new FontFormatException("Invalid font size in " + path + ": " + e.getMessage());
			}
			// getText throws when either element is missing, which ends the whole parse.
			entries[i] = new FontEntry(getText(font, "name"), getText(font, "filename"), styles, min, max);
		}
		return entries;
	}

	private static String getText(Element parent, String tag) throws FontFormatException
	{
		NodeList nodes = parent.getElementsByTagName(tag);
		if (nodes.getLength() == 0)
		{
			throw new FontFormatException("Font index entry without " + tag);
		}
		// Uses the trimmed text of the first matching element only.
		return nodes.item(0).getTextContent().trim();
	}
}
