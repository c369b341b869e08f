/*
 * Creates AWT fonts from font files and caches them in one static store keyed by application ID,
 * URL, style and size. The files come either from a font index or from a single URL. Each
 * constructor records the caller's application ID, adds the factory to a static per-application
 * count, builds the URL array and, for a real application, registers a destroy listener.
 * createFont reuses a stored font where it can; otherwise it finds a matching entry, checks the
 * file header, loads the font through the font handler and reads it back from the store. An
 * application's fonts are destroyed by its destroy event or when its last counted factory is
 * finalized.
 */
package org.dvb.ui;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ui.dvb.FontDataStorage;
import com.philips.bluray.ui.dvb.FontEntry;
import com.philips.bluray.ui.dvb.FontParser;

import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import misc.bluray.jvmbi.FontHandler;

import org.dvb.application.AppID;

public class FontFactory {

	private static final String ENTNAME = FontFactory.class.getName();

	/**
	 * The path begins and ends with the separator so it fits between the VFS root and a file name,
	 * e.g. root "/vfs" gives "/vfs/BDMV/AUXDATA/dvb.fontindex".
	 */
	private static final String fontIndexPath = File.separator + "BDMV" + File.separator + "AUXDATA" + File.separator;
	private static final String FONT_INDEX_FILE = "dvb.fontindex";
	/**
	 * Number of leading bytes checkURL reads and compares.
	 */
	private static final int OTFVERSIONLENGTH=4;

	/**
	 * Static, so shared by every factory; entries are keyed by application ID so one application's
	 * fonts can be removed without touching another's.
	 */
	private static final FontDataStorage fontStorage = new FontDataStorage();
	/** the number of factories of each application that are not yet finalized */
	private static final Map factoryCounts = new HashMap();
	/**
	 * Stands in for a null ID from AppInfo, so callers without an application all share this one
	 * key.
	 */
	private static final AppID noAppID = new AppID(-1, -1);

	private FontParser parser = null;
	/**
	 * Parsed index entries, null for the URL constructor; in the index constructor list[i] and
	 * urls[i] describe the same file, which createFont relies on.
	 */
	FontEntry[] list = null;
	URL[] urls = null;
	private AppID appID = null;
	private final Object appIDLock = new Object();


	/**
	 * getAppID runs first, so the factory is counted even if a later step throws.
	 */
	public FontFactory() throws FontFormatException, IOException {
		getAppID();
		String rootVfs = PathFactory.getRootVfs();

		if (rootVfs == null) {
			Log.error(ENTNAME, "Constructor: bluray.vfs.root property cannot be null");
			throw new IOException("FontFactory: constructor found bluray.vfs.property is null");
		}

		parser = new FontParser();
		try {
			// The bare index name is tried first; on IOException the AUXDATA directory under the
			// VFS root is tried, and if that also fails the IOException leaves the constructor.
			list = parser.getFontList(FONT_INDEX_FILE);
		} catch (IOException e) {
			Log.info(ENTNAME, "FontFactory: font index file doesn't exist application's base directory, checking: " + rootVfs + fontIndexPath);
			list = parser.getFontList(rootVfs + fontIndexPath + FONT_INDEX_FILE);
		}
		if (list != null) {

			urls = new URL[list.length];
			for (int i = 0; i < list.length; i++) {

				// Font files are resolved against the AUXDATA directory whichever index location
				// succeeded.
				String url = rootVfs+fontIndexPath + list[i].getFileName();

				Log.debug(ENTNAME, "Checking font: " + url);
				urls[i] = makeURL(url);
				Log.debug(ENTNAME, "CHECKED font: " + url);
			}
		} else {
			Log.debug(ENTNAME, "Constructor found empty font list");
		}
		if (!appID.equals(noAppID)) {
			DestroyListenerManager.addListener(destroyListener);
		}
	}


	public FontFactory(URL url) throws IOException, FontFormatException {
		// Without the profile 2 property an http URL is refused before the factory is counted; any
		// other protocol passes this check.
		if ((System.getProperty("bluray.profile.2") == null) && "http".equals(url.getProtocol())) {
			throw new IllegalArgumentException("FontFactory URL is not valid");
		}

		getAppID();
		urls = new URL[1];
		urls[0] = new URL(url.toExternalForm());
		InputStream is = null;
		// The header is checked at construction, so a bad file fails here with
		// FontFormatException; the stream is only needed for the check and is closed at once.
		try {
			is = checkURL(url);
		} finally {
			if (is != null) {
				is.close();
			}
		}
		if (!appID.equals(noAppID)) {
			DestroyListenerManager.addListener(destroyListener);
		}
	}


	public Font createFont(String fontName, int fontStyle, int fontSize) throws FontNotAvailableException, FontFormatException, IOException {
		Log.debug(ENTNAME, "createFont: name = " + fontName + ", style = " + fontStyle + ", size = " + fontSize);
		boolean ok = false;
		int index = -1;
		Font font = null;

		if (fontSize <= 0) {
			throw new IllegalArgumentException("Illegal Font size specified: " + fontSize);
		}
		// Only PLAIN, BOLD, ITALIC and BOLD|ITALIC pass, e.g. a style of 4 is rejected.
		if (fontStyle != Font.PLAIN && fontStyle != Font.BOLD && fontStyle != Font.ITALIC && fontStyle != (Font.BOLD | Font.ITALIC)) {
			throw new IllegalArgumentException("Illegal Font style specified: " + fontStyle);
		}

		for (int i = 0; i < urls.length; i++) {
			// The ID is read from the current caller on each call, not taken from the captured
			// appID, so fonts are stored under the caller's ID.
			AppID id = AppInfo.getAppId();
			if (id == null) {
				id = noAppID;
			}
			// The first URL for which the store accepts the request wins and its index is kept for
			// the lookup at the end.
			ok = fontStorage.updateFontData(id, urls[i], fontName, fontStyle, fontSize);
			if (ok) {
				index = i;
				Log.debug(ENTNAME, "createFont: updateFontData succeeded");
				break;
			}
		}
		if (!ok) {
			Log.debug(ENTNAME, "createFont: font not found, loading...");

			// no list means one file is to be loaded
			if (list != null) {
				Log.debug(ENTNAME, "createFont: checking parsed font list of " + list.length + " items");
				// An entry must match name, style and size; its header is checked before loading.
				for (int i=0; i<list.length; i++) {
					FontEntry font_entry = list[i];
					Log.debug(ENTNAME, "createFont: checking item " + i + ", " + font_entry );
					
					if (font_entry.getName().equals(fontName) && font_entry.hasStyle(fontStyle) && font_entry.hasSize(fontSize)) {
						InputStream is = null;
						try {
							// first we check the header for proper OTF font description
							is = checkURL(urls[i]);
						} finally {
							if (is != null) {
								is.close();
							}
						}
						loadFontData(urls[i], fontName, fontStyle, fontSize);
						index = i;
						ok = true;
						break;
					}
				}
			}
			else {
				// A single-URL factory loads urls[0] without comparing the name to anything, so
				// this branch always sets ok.
				InputStream is = null;
				try {
					// first we check the header for proper OTF font description
					is = checkURL(urls[0]);
				} finally {
					if (is != null) {
						is.close();
					}
				}
				loadFontData(urls[0], fontName, fontStyle, fontSize);
				index = 0;
				ok = true;
			}
		}

		// Only the index branch can reach here without a match, which raises
		// FontNotAvailableException.
		if (!ok) {
			throw new FontNotAvailableException("Font does not exist - name: '" + fontName + "', style: " + fontStyle + ", size: " + fontSize);
		} else {
			AppID id = AppInfo.getAppId();
			if (id == null) {
				id = noAppID;
			}
			// A null result from the store is only logged, and the caller then receives null.
			font = fontStorage.getFont(id, urls[index], fontStyle, fontSize);
			if (font != null) {
				Log.debug(ENTNAME, "createFont: font data found for URL " + urls[index].toExternalForm());
			} else {
				Log.error(ENTNAME, "createFont: font data not found for URL " + urls[index].toExternalForm());
			}
		}
		return font;
	}

	/**
	 * The ID's fonts are collected, its entries removed from the store, and each non-null font
	 * destroyed through the font handler; a null array means nothing was stored.
	 */
	void destroyFonts(AppID id) {
		Font[] fonts = fontStorage.getAllFonts(id);
		fontStorage.removeAll(id);

		if (fonts == null) {
			return;
		}
		Log.debug(ENTNAME, "destroyFonts: appID = " + id);
		int n = fonts.length;
		for (int i = 0; i < n; i++) {
			if (fonts[i] != null) {
				FontHandler.destroyFont(fonts[i]);
			} else {
				Log.error(ENTNAME, "destroyFonts: cannot destroy null font at index = " + i);
			}
		}
	}

	/**
	 * Only a file URL under the disc root path with no ".." segment is opened with privileges; any
	 * other URL opens with the caller's own permissions. The first four bytes must be 0, 1, 0, 0.
	 * The returned stream is still open and positioned after those bytes, so the caller must close
	 * it.
	 */
	private InputStream checkURL(final URL url) throws IOException, FontFormatException {
		String rootUrl = (String)AccessController.doPrivileged(new PrivilegedAction() {

			public Object run() {
				return System.getProperty("bluray.disc.root");
			}
		});
		URL url2 = makeURL(rootUrl);
		InputStream is = null;
		String path = url2.getPath();
		Log.debug(ENTNAME, "checkURL: protocol '" + url.getProtocol() + "' = 'file', path '" + url.getPath() + "' starts with '" + path + "' ?");
		// E.g. with root path "/disc/" the path "/disc/BDMV/../x" has a parent segment and is
		// opened without privileges.
		if ("file".equals(url.getProtocol()) && url.getPath().startsWith(path) && !hasParentSegment(url.getPath())) {
			try {
				is = (InputStream)AccessController.doPrivileged(new PrivilegedExceptionAction() {

					public Object run() throws IOException {
						return url.openStream();
					}
				});
			} catch (PrivilegedActionException e) {
				// run declares only IOException, so any other wrapped exception is unchecked;
				// either is rethrown unwrapped.
				Exception e2 = e.getException();
				if (e2 instanceof IOException) {
					Log.error(ENTNAME, "checkURL: returned IOException: " + e2);
					throw (IOException)e2;
				} else {
					Log.error(ENTNAME, "checkURL: returned RunTimeException: " + e2);
					throw (RuntimeException)e2;
				}
			}
		} else {
			is = url.openStream();
		}
		byte[] b = new byte[OTFVERSIONLENGTH];
		boolean ok = false;
		if (is != null) {
			// A read that returns fewer than four bytes leaves the header invalid.
			if (is.read(b) == OTFVERSIONLENGTH) {
				if (b[0] == 0 && b[1] == 1 && b[2] == 0 && b[3] == 0) {
					ok = true;
				}
			}
			Log.error(ENTNAME, "checkURL: validheader = " + ok);
		}
		if (!ok) {
			// the caller gets no stream to close
			if (is != null) {
				is.close();
			}
			throw new FontFormatException("Invalid Opentype header");
		}
		return is;
	}

	/**
	 * Decodes %XX escapes, turns backslashes and the platform separator into '/', and wraps the
	 * path in slashes so a leading or trailing ".." is found too, e.g. "/disc/%2E%2E/x" becomes
	 * "/disc/../x" and gives true, while "a/..b" gives false.
	 */
	private static boolean hasParentSegment(String path) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			// A '%' followed by non-hex characters, or too near the end, stays as it is.
			if (c == '%' && i + 2 < path.length()) {
				try {
					c = (char)Integer.parseInt(path.substring(i + 1, i + 3), 16);
					i += 2;
				} catch (NumberFormatException e) {
					// not an escape sequence, keep the character as is
				}
			}
			sb.append((c == '\\' || c == File.separatorChar) ? '/' : c);
		}
		return ("/" + sb.toString() + "/").indexOf("/../") >= 0;
	}

	/**
	 * Loads only when the caller's ID has no entry for this URL, style and size; a null font from
	 * the handler becomes an IOException.
	 */
	private void loadFontData(URL url, String fontName, int fontStyle, int fontSize) throws IOException, FontFormatException {
		Log.debug(ENTNAME, "loadFontData: url ='" + url.toExternalForm() + "', name = '" + fontName + "', style = " + fontStyle + ", size = " + fontSize);
		AppID id = AppInfo.getAppId();
		if (id == null) {
			id = noAppID;
		}
		if (!fontStorage.exists(id, url, fontStyle, fontSize)) {
			Log.debug(ENTNAME, "loadFontData: font doesn't yet exist, loading...");
			Font font = FontHandler.createFont(url, fontName, fontStyle, fontSize);
			if (font != null) {
				fontStorage.add(id, url, fontName, fontStyle, fontSize, font);
			} else {
				throw new IOException("Failed to create font for name = '" + fontName + "', style = " + fontStyle + ", size = " + fontSize);
			}
		} else {
			Log.debug(ENTNAME, "loadFontData: font already exists, skipping load");
		}
	}

	/**
	 * Clears the whole static store, for every application.
	 */
	void clearFontBuffer() {
		fontStorage.clear();
	}


	boolean isFontBufferEmpty() {
		return fontStorage.isEmpty();
	}


	int getNumOfFonts() {
		AppID id = AppInfo.getAppId();
		if (id == null) {
			id = noAppID;
		}
		Font[] fonts = fontStorage.getAllFonts(id);
		int count = 0;
		if (fonts != null) {
			count = fonts.length;
		}
		return count;
	}

	boolean existsInFontBuffer(URL url, int fontStyle, int fontSize) {
		AppID id = AppInfo.getAppId();
		if (id == null) {
			id = noAppID;
		}
		return fontStorage.exists(id, url, fontStyle, fontSize);
	}

	/**
	 * Acts only when the manager reports that the event refers to this factory; it then
	 * unregisters itself and destroys the fonts stored under the captured appID.
	 */
	DestroyListener destroyListener = new DestroyListener() {

		public void destroy(ApplicationDestroyedEvent event) {
			Log.info(ENTNAME, "called DestroyListener for appID: " + appID);
			if (DestroyListenerManager.hasReference(FontFactory.this, event)) {
				removeListener();
				destroyFonts(appID);
			}
		}
	};

	void removeListener() {
		DestroyListenerManager.removeListener(destroyListener);
	}


	/**
	 * File.toURL runs with privileges and gives a file URL for the path.
	 */
	private URL makeURL(final String url) throws IOException {
		try {
			return (URL)AccessController.doPrivileged(new PrivilegedExceptionAction() {

				public Object run() throws IOException {
					return new File(url).toURL();
				}
			});
		} catch (PrivilegedActionException e) {
			Exception e2 = e.getException();
			if (e2 instanceof IOException) {
				Log.error(ENTNAME, "makeURL: returned IOException: " + e2);
				throw (IOException)e2;
			} else {
				Log.error(ENTNAME, "makeURL: returned RunTimeException: " + e2);
				throw (RuntimeException)e2;
			}
		}
	}


	/**
	 * Captures the ID at construction; the destroy listener and finalize use this value. The
	 * factory is counted among its application's.
	 */
	private final void getAppID() {
		synchronized (appIDLock) {
			appID = AppInfo.getAppId();
			if (appID == null) {
				appID = noAppID;
			}
		}
		synchronized (factoryCounts) {
			Integer count = (Integer) factoryCounts.get(appID);
			// E.g. the first factory of an application stores 1 and a second stores 2.
			factoryCounts.put(appID, Integer.valueOf((count == null) ? 1 : count.intValue() + 1));
		}
	}

	/**
	 * The application's fonts are shared by its factories: the last one finalized destroys them.
	 */
	protected void finalize() throws Throwable {
		// E.g. with a count of 2 the first finalize stores 1; the second removes the entry and
		// destroys the fonts.
		boolean last;
		synchronized (factoryCounts) {
			// a factory refused before it took its application's ID was not counted
			Integer count = (Integer) factoryCounts.get(appID);
			last = count != null && count.intValue() == 1;
			if (last) {
				factoryCounts.remove(appID);
			} else if (count != null) {
				factoryCounts.put(appID, Integer.valueOf(count.intValue() - 1));
			}
		}
		if (last) {
			destroyFonts(appID);
		}
		super.finalize();
	}

}
