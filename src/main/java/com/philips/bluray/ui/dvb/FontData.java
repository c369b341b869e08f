package com.philips.bluray.ui.dvb;

import com.philips.bluray.logger.Log;

import java.awt.Font;
import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * Class that stores information associated with the font URL,
 * namely the font name, font style, font size, and the Java font that 
 * is associated with this data.
 */
public class FontData {

    /** 
     * C o n s t a n t s
     */
    private static final String    ENTNAME = FontData.class.getName();

    /**
     * Placeholder name that updateFontData replaces with the first real name it is given for the
     * matching entry.
     */
    public static final String     UNKNOWN_FONTNAME = "unknown";

    /**
     * FontDataItem entries in insertion order; add never checks for duplicates.
     */
    private List fontDataList = null;

    /**
     * One entry per add call; the lookup key is URL, style and size together, while name and font
     * are payload.
     */
    static class FontDataItem {
        public URL      url;
        public String   name;
        public int      style;
        public int      size;
        public Font     font;
    }

    public FontData() {
        fontDataList = new Vector();
    }

    /**
     * Add a font data item to the list.
     *
     * @param url The URL associated with the font data item being added.
     * @param name The name associated with the font data item being added.
     * @param style The style associated with the font data item being added.
     * @param size The size associated with the font data item being added.
     * @param font The Java font associated with this data item.
     */
    public void add(URL url, String name, int style, int size, Font font) {
        // The URL must not be null, since it is logged through toExternalForm before anything is
        // stored.
        Log.debug(ENTNAME, "add: url = \'" + url.toExternalForm() + "\', name = \'" + name +
                "\', style = " + style + ", size = " + size);

        FontDataItem item = new FontDataItem();
        item.url = url;
        item.name = name;
        item.style = style;
        item.size = size;
        item.font = font;
        fontDataList.add(item);
    }

    /**
     * Update a font data item with new information.
     *
     * @param url The URL associated with the font data item being added.
     * @param name The name associated with the font data item being added.
     * @param style The style associated with the font data item being added.
     * @param size The size associated with the font data item being added.
     *
     * @return <code>true</code> if the font data has been updated, or <code>false</code>
     *         otherwise.
     */
    public boolean updateFontData(URL url, String name, int style, int size) {
        Log.debug(ENTNAME, "updateFontData: url = \'" + url.toExternalForm() + "\', name = \'" + name +
                "\', style = " + style + ", size = " + size);

        boolean updated = false;

        // check whether the url exists in the array
        int pos = findURL(url, style, size);

        // No entry with this URL, style and size leaves the result false, and nothing is added.
        if( pos >= 0 ) {
            Log.debug(ENTNAME, "updateFontData: size before: " + fontDataList.size());

            FontDataItem item = (FontDataItem)fontDataList.get(pos);

            Log.debug(ENTNAME, "updateFontData: size after: " + fontDataList.size());

            // if we have an unknown name, update it to the name passed us
            if( item.name.equals(UNKNOWN_FONTNAME) ) {
                item.name = name;
                item.style = style;
                item.size = size;
                updated = true;
            }

            // check whether the font names are the same
            if( item.name.equals(name) ) {
                updated = true;
            }
        }

        Log.debug(ENTNAME, "updateFontData: returning " + updated);
        return updated;
    }

    public boolean exists(URL url, int style, int size) {
        boolean exists = false;

        // check whether the url exists in the array
        int pos = findURL(url, style, size);

        if( pos >= 0 ) {
            exists = true;
        }

        return exists;
    }

    /**
     * Obtain the font of a font data item from the list.
     *
     * @param url The URL associated with the font data item.
     *
     * @return The font defined by URL in this list of font data, or null if one was not found.
     */
    public Font getFont(URL url, int style, int size) {
        Font font = null;

        int pos = findURL(url, style, size);
        if( pos >= 0 ) {
            FontDataItem item = (FontDataItem)fontDataList.get(pos);
            font = item.font;
        }

        return font;
    }

    /**
     * Return all fonts in the list.
     *
     * @return An array of Fonts in this list of font data.
     */
    public Font[] getAllFonts() {
        // Fonts come out in insertion order, one per entry, duplicates included.
        Font[] fonts = new Font[fontDataList.size()];
        for(int i = 0; i < fonts.length; i++) {
            FontDataItem item = (FontDataItem) fontDataList.get(i);
            fonts[i] = item.font;
        }

        return fonts;
    }

    /**
     * Find the position of a font data item that matches the given URL, style and size.
     *
     * @param url   The URL that we will be searching for in the list.
     *
     * @return       The position in this font data list where the URL exists, or -1.
     */
    private int findURL(URL url, int style, int size) {
        int pos = -1;

        // check whether the url exists in the array
        int arraySize = fontDataList.size();
        Log.debug(ENTNAME, "findURL: searching for url = \'" + url.toExternalForm() + "\' in array size = " + arraySize);
        for( int i = 0; i < arraySize; i++ ) {
            Log.debug(ENTNAME, "updateFontData: size before: " + fontDataList.size());

            FontDataItem item = (FontDataItem) fontDataList.get(i);

            Log.debug(ENTNAME, "updateFontData: size after: " + fontDataList.size());

            Log.debug(ENTNAME, "findURL: found url = \'" + item.url + "\' at index = " + i);

            // An entry matches only when URL, style and size are all equal, and the first match in
            // insertion order wins, so a later duplicate added with the same key is never returned
            // here.
            if( item.url.equals(url) ) {
                if( item.style == style ) {
                    if( item.size == size ){
                            pos = i;
                            Log.debug(ENTNAME, "findURL: matching url = \'" + url);
                            break;
                    }
                }
            }
        }

        return pos;
    }
}
