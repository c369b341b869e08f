package org.havi.ui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Lays out and paints the single line of text and the caret of an HSinglelineEntry. The displayed
 * string, text area, scroll offset and caret rectangle are derived state. Any change to the text,
 * the separator settings or the entry size must be followed by calculateDisplayedString and/or
 * doWidgetLayout to keep them consistent.
 */
public class SinglelineTextRenderer
{
    /**
	 * Number of characters after which an thousand separator will be inserted.
	 */
	private static final int CHARS_BETWEEN_THOUSAND_SEPERATOR = 3;

    /**
     * Width of caret when there are no characters in the text field.
     */
    private static final int DEFAULT_CARET_WIDTH = 10;

    /**
     * Height of the caret.
     */
    private static final int CARET_HEIGHT = 2;

    /**
     * Minimum size of the caret. In case of a fixed width font default size is the width of the char. In an graphics mode number
     * 1 only have 1 pixel width and is hard to recognize.
     */
    private static final int MINIMUM_CARET_WIDTH = 7;

    // Default widths used when neither text nor a default size is available.
    private static final int FIXED_WIDTH = 352;
    private static final int MINIMUM_WIDTH = 120;

    //
    // Attributes
	//
    /**
	 * The horizontal scroll offset of the string.
	 */
	public  int scroll = 0;

	/**
	 * The location and size of the caret.
	 */
	public Rectangle caretRect = new Rectangle(0, 0, 0, 0);

	/**
	 * The location and size of the string (the text area).
	 */
	public Rectangle textArea = new Rectangle(0, 0, 0, 0);
	/*
	 * The origin of the string.
	 */
	private Point strOrg = new Point(0, 0);

	/**
	 * boolean default false. True if the caret is horizontal.
	 */
	private boolean caretHorizontal = false;

	/**
	 * Thousand separator function.
	 */
    private boolean showThousandSeparators = false;

    /**
     * The default thousand separator symbol.
     */
    private String thousandSeparator = ",";

    /**
     * Member contains the real length of the text in the widget without the thousand separator signs.This separate variable only is
     * necessary for correct calculation in the showThousandSeparators feature. The member is initialized in
     * calculateDisplayedString() method.
     */
    int realLength = 0;

	//
	// Internal attributes
	//
	/**
	 * Reference to the entry in which this comp is used.
	 */
	private HSinglelineEntry entry = null;

	/**
	 * The current string.
	 */
	private String string = "";

	/**
	 * The insets.
	 */
	private Insets insets = null;

	//
	// Constructor
	//
	/**
	 * Construct to create a comp.
	 *
	 * @param entry the entry using this comp
	 * @param insets the insets
	 */
	public SinglelineTextRenderer(HSinglelineEntry entry, Insets insets)
	{
		
		// The displayed string must be built before the layout, because the layout measures it and
		// maps the caret through realLength.
		this.entry = entry;
		this.insets = insets;

		// Set-up the string
		calculateDisplayedString();

		// Do the layout
		doWidgetLayout();
	}

	//
	// Work methods
	//

	/**
	 * Draw the renderer - the caret is only drawn in edit mode.
	 *
	 * @param graphics the graphics context.
	 */
	public void drawString(Graphics graphics)
	{
		// Set the clipping rectangle to the text area because the caret
		// can be outside the text area.
		Graphics graphicsCopy = graphics.create();
		// Only the copy is clipped, so the text cannot spill past the insets, while the caret,
		// drawn on the unclipped context, can still show outside the text area.
		graphicsCopy.clipRect(this.textArea.x, this.textArea.y, this.textArea.width, this.textArea.height);

		// Draw the string
		graphicsCopy.drawString(this.string, this.strOrg.x, this.strOrg.y);
		graphicsCopy.dispose();

		// Draw the caret rect
		if (this.entry.getEditMode())
		{
			// drawRect covers width + 1 by height + 1 pixels. A vertical caret of width 0
			// therefore draws as a one-pixel line, and a horizontal caret of height 1 as a
			// two-pixel bar.
			graphics.drawRect(this.caretRect.x, this.caretRect.y, this.caretRect.width, this.caretRect.height);
		}
	}

    /**
     * The widget to which this class is a part of is notified via updateEvent, if there is a change in state of the widget's actions
     * which affects the way this widget is to be rendered. If the actions of the current state cause no change to the way the widget
     * is to be rendered then this method returns null.
     *
     * @param changes Array of {@link HChangeData} objects, which give finer detail as to the changes which have occurred. If this
     *            parameter is null then more than one change has occurred on the previous event, therefore a redraw of the entire
     *            widget area is required.
     * @return the updated areas or null.
     */
    public Rectangle widgetChanged(HChangeData[] changes)
    {
        // With several changes the union of their areas is returned. Unknown hints leave it
        // unchanged, and null means nothing to repaint.
        Rectangle invalidRect = null;
        if (changes!=null)
        {
            for (int i = 0; i < changes.length; i++)
            {
                Rectangle previous = invalidRect;
                switch (changes[i].hint)
                {
                    case HVisible.TEXT_CONTENT_CHANGE:
                    {
                        // Only the string is rebuilt here; the layout, including the caret
                        // position, stays as it was.
                        calculateDisplayedString();
                        
                        // return the text area
                        invalidRect = new Rectangle(textArea);
                        // Returned areas include their far edge, hence the extra pixel.
                        invalidRect.height += 1;
                        break;
                    }
                    
                    case HVisible.CARET_POSITION_CHANGE:
                    {
                        //move the caret
                        invalidRect = new Rectangle(caretRect);
                        // needs to be +1 as max dim is exclusive
                        invalidRect.height+=1;
                        invalidRect.width+=1;
                        
                        //Test if rect changes because of text scroll
                        int lastScroll = scroll;
                        
                        doWidgetLayout();
                        // The union of the previous and the new caret makes both positions
                        // repaint. The width is padded again because the union can end at the new
                        // caret's unpadded right edge.
                        invalidRect.add(caretRect);
                        invalidRect.width += 1;
                                                
                        if (lastScroll != scroll)
                        {
                            // A changed scroll offset moves all the text, so the whole text area
                            // must be repainted.
                            invalidRect.add(textArea);    
                        }
                        break;
                    }
                    
                    case HVisible.ECHO_CHAR_CHANGE:
                    {
                        //Text has changed
                        calculateDisplayedString();
                        doWidgetLayout();
                        invalidRect = this.textArea;
                        break;
                    }
                    
                    case HVisible.SIZE_CHANGE:
                    {
                        doWidgetLayout();
                        invalidRect = this.textArea;
                        break;
                    }
                    
                    case HVisible.EDIT_MODE_CHANGE:
                    {
                        //Caret is moved out of and in field
                        // At the moment no layout is necessary
                        invalidRect = new Rectangle(this.caretRect);
                        // we need to pad by one pixel as the dimensions are treated as
                        // max values, e.g. x+width is the outside edge of the drawable
                        // coordinates.
                        invalidRect.width++;
                        invalidRect.height++;
                        
                        break;
                    }
                    
                    case 24:
                    {
                        doWidgetLayout();
                        invalidRect = this.textArea;
                        break;
                    }
                    
                    default:
                    {
                    }
                }
                // union gives a new rectangle, so the text area itself is not widened
                if (previous != null && invalidRect != previous)
                {
                    invalidRect = previous.union(invalidRect);
                }
            }
        }
        return (invalidRect);
    } // widgetChanged

	//
	// Utilities
	//


	/**
     * Do the layout.
     */
    private void doWidgetLayout()
    {
        // Find out the height of the string
        FontMetrics fm = HToolkit.getFontMetrics(this.entry);
        // Baseline example: leading 2, ascent 12 and top inset 3 give strOrg.y = 1 + 12 + 3 = 16.
        int leading = fm.getLeading();
        int height = fm.getHeight();

        // Set the location of the string...
        this.strOrg.x = this.insets.left;
        // Has to include the leading as the font bottom is off the drawn character
        this.strOrg.y = leading / 2 + fm.getAscent() + this.insets.top;

        // Make sure that our size is not smaller than the insets
        // and the default height.
        Dimension mySize = this.entry.getSize();
        // The layout never uses less than the insets plus 20 pixels of width, or less than one
        // text line of height. The text area is therefore at least 20 wide even for an entry not
        // yet sized.
        mySize.width = Math.max(mySize.width, this.insets.left + this.insets.right + 20);
        mySize.height = Math.max(mySize.height, height + this.insets.top + this.insets.bottom);

        // The text area.
        int tX = this.strOrg.x;
        int tY = this.insets.top;
        // strOrg.x is still insets.left here; it is shifted by the scroll only below.
        int tW = mySize.width - this.strOrg.x - this.insets.right;
        int tH = height;
        // The scroll offset is reset only when the text area moves or resizes, so an unchanged
        // layout keeps its scroll and the text does not jump.
        if (tX != this.textArea.x || tY != this.textArea.y || tW != this.textArea.width || tH != this.textArea.height)
        {
            this.scroll = 0; // drawn string must follow the textArea
            this.textArea.setBounds(tX, tY, tW, tH);
        }

        // Calculate the caret location.
        int position = calculateCaretPos();

        // Must run before the scroll calculation, which reserves room for the caret width.
        setCaretDimensions(fm, position);

        int beforeWidth = 0;
        // Guards substring against a caret index past the displayed string; in that case the caret
        // is placed at the text origin.
        if (position <= this.string.length())
        {
            beforeWidth = fm.stringWidth(this.string.substring(0, position));
        }
        this.scroll = calculateScrollOffset(fm, position, beforeWidth);

        this.strOrg.x -= this.scroll;
        this.caretRect.x = this.strOrg.x + beforeWidth;
        // Example: baseline 16, descent 3, leading 2 and a horizontal caret of height 1 give y =
        // 16 + 3 + 2 - 1 = 20.
        this.caretRect.y = this.strOrg.y + fm.getDescent() + leading - this.caretRect.height;

    }

    /**
     * Maps the caret index in the logical text to an index in the displayed string, so the caret
     * lands after any separator it passes. Example with ",": for 7 characters, "1,234,567" has a
     * leading group of 1 and an offset of 3. Logical position 4 maps to 4 + ((4 + 3 - 1) / 3) * 1
     * = 6, just after "1,234,".
     */
    private int calculateCaretPos()
    {
        int position = this.entry.getCaretCharPosition();
        int stringLength = this.string.length();

        if (this.showThousandSeparators)
        {
            /*
             * Number of digits in the leading group of the displayed number.
             */
            int thousandSeparatorsReal = this.realLength % CHARS_BETWEEN_THOUSAND_SEPERATOR;
            if (thousandSeparatorsReal == 0)
            {
                thousandSeparatorsReal = CHARS_BETWEEN_THOUSAND_SEPERATOR;
            }
            /*
             * Offset used to map the logical caret position to the displayed position
             * including the separator characters.
             */
            int thousandSeparatorsCaret = Math.abs(thousandSeparatorsReal - 4);
            // Three digits or fewer have no separator, so there is no shift. Position 0 stays 0
            // because integer division truncates (-1) / 3 to 0.
            if (this.realLength <= CHARS_BETWEEN_THOUSAND_SEPERATOR)
            {
                thousandSeparatorsCaret = 0;
            }

            // Clamped to the displayed length so the index never runs past the string.
            position = Math.min(position + ((position + thousandSeparatorsCaret - 1) / CHARS_BETWEEN_THOUSAND_SEPERATOR) * this.thousandSeparator.length(),
                    stringLength); // calculateCaretPosition
        }
        return position;
    }

    /**
     * A horizontal caret underlines the character at the caret and is at least MINIMUM_CARET_WIDTH
     * wide; past the end of the text, DEFAULT_CARET_WIDTH is used. The minus one and height 1
     * offset drawRect's extra pixel: a 5-pixel character gives width 6, drawn 7 pixels wide.
     */
    private void setCaretDimensions(FontMetrics fm, int position)
    {
        if (this.caretHorizontal)
        {
            int charWidth = DEFAULT_CARET_WIDTH;
            if (position < this.string.length())
            {
                charWidth = fm.charWidth(this.string.charAt(position));
            }

            this.caretRect.width = Math.max(charWidth, MINIMUM_CARET_WIDTH) - 1;
            this.caretRect.height = 1;
        }
        else
        {
            this.caretRect.width = 0;
            this.caretRect.height = this.textArea.height;
        }
    }

    /**
     * Returns a scroll offset that keeps the caret visible, whose left edge lies width pixels into
     * the string. The current offset changes only as much as needed.
     */
    private int calculateScrollOffset(FontMetrics fm, int position, int width)
    {
        int newscroll = this.scroll;

        // Caret past the right edge: scroll just far enough that its right side meets the edge.
        // Example: text area 100, caret width 6 and caret at 150 give 150 - 94 = 56.
        if (width - this.scroll > this.textArea.width - this.caretRect.width)
        {
            newscroll = width - (this.textArea.width - this.caretRect.width);

        }
        else if (width - this.scroll < 0)
        {
            // Caret left of the visible part: scroll so it sits at the left edge.
            newscroll = width;
        }
        else
        {
            int strWidth = fm.stringWidth(this.string);
            // The caret is visible but the string ends left of the right edge, since the test
            // reduces to strWidth - scroll < textArea.width. Scroll back to fill the area, never
            // below 0.
            if (width - this.scroll < this.textArea.width - (strWidth - width))
            {
                // With the caret after the last character, room for the caret is kept after the
                // text.
                if (position < this.string.length())
                {
                    // Nearly all the text, but no whitespace  after last character
                    newscroll = Math.max(strWidth - this.textArea.width, 0);
                }
                else
                {
                    // Nearly all the text with whitespace after last character
                    newscroll = Math.max(strWidth - (this.textArea.width - this.caretRect.width), 0);
                }
            }
        }
        return newscroll;
    }


    /**
	 * Calculate the string to use based on the value from the data model and
	 * the echo char.
	 */
	private void calculateDisplayedString()
	{
		String str = this.entry.getTextContent(entry.getInteractionState());
        // update realtextlength

        if (str==null)
        {
        	// A null text shows as empty with length 0.
        	str = "";
            this.realLength = 0;
        }
        else
        {
            // Taken before separators are inserted; calculateCaretPos relies on this count.
            this.realLength = str.length();

            if (this.entry.echoCharIsSet() || this.showThousandSeparators)
            {
                StringBuffer replacementBuffer = new StringBuffer(str);
                // Echo characters replace the text before separators are added, so masked text
                // still shows its separators.
                if (this.entry.echoCharIsSet())
                {
                    char echoChar = this.entry.getEchoChar();
                    for (int i = 0; i < this.realLength; i++)
                    {
                        replacementBuffer.setCharAt(i, echoChar);
                    }
                }
                if (this.showThousandSeparators)
                {
                    // Example with ",": 7 characters give 2 separators and a first group of 1,
                    // inserted at 1 and then 2 + 3 = 5, giving "1,234,567". When the count is a
                    // multiple of 3, the first group is a full 3 and one separator fewer is
                    // needed, so 6 gives "123,456".
                    int numberOfChars = this.realLength;
                    int spaceFlagCount = numberOfChars / CHARS_BETWEEN_THOUSAND_SEPERATOR;
                    int insertCount = numberOfChars % CHARS_BETWEEN_THOUSAND_SEPERATOR;
                    if (insertCount == 0)
                    {
                        insertCount = CHARS_BETWEEN_THOUSAND_SEPERATOR;
                        spaceFlagCount--;
                    }
                    int correction = this.thousandSeparator.length();
                    for (int i = 0; i < spaceFlagCount; i++)
                    {
                        replacementBuffer.insert(insertCount + (i * CHARS_BETWEEN_THOUSAND_SEPERATOR), this.thousandSeparator);
                        // Each insert shifts later positions by the separator length, which is
                        // added to the base index.
                        insertCount += correction;
                    }
                }
                str = replacementBuffer.toString();
            }

            // Carriage return and linefeed are represented by space
            if (str.indexOf('\r') != -1)
            {
                str = str.replace('\r', ' ');
            }

            if (str.indexOf('\n') != -1)
            {
                str = str.replace('\n', ' ');
            }
        }
		this.string = str;
	}

	/**
	 * Set the caret horizontal flag.
	 *
	 * @param caretHorizontal true if we have a horizontal caret (false for
	 * vertical).
	 */
	public void setCaretHorizontal(boolean caretHorizontal)
	{
		this.caretHorizontal = caretHorizontal;
	}

    /**
     * Set if the text field must get thousand separators or not.
     *
     * @param showThousandSeparator the flag.
     */
    public void setShowThousandSeparator(boolean showThousandSeparator)
    {
        // Rebuilt only when the flag actually changes.
        if (this.showThousandSeparators != showThousandSeparator)
        {
            this.showThousandSeparators = showThousandSeparator;
            calculateDisplayedString();
            doWidgetLayout();
        }
    }

    /**
     * Set the thousand separator symbol.
     *
     * @param currentSeparator the separator
     */
    public void setThousandSeparator(String currentSeparator)
    {
        // The new symbol is used only when the string is next rebuilt; no layout is done here.
        this.thousandSeparator = currentSeparator;
    }

	/**
	 * Get the minimum size of the comp.
	 *
	 * @return the min size
	 */
	public Dimension getMinimumSize()
	{
		// Precedence is the measured text, then the default size, then MINIMUM_WIDTH. Insets are
		// added except to MINIMUM_WIDTH.
		Dimension dim = new Dimension(0, 0);
		Dimension defaultDim = this.entry.getDefaultSize();

		FontMetrics fm = HToolkit.getFontMetrics(this.entry);
		Dimension min = HToolkit.getStringDims(this.string, fm);

		// Try min size of renderer first.
		if (min.width > 0)
		{
			dim.width = min.width + this.insets.left + this.insets.right;
			dim.height = fm.getHeight() + this.insets.top + this.insets.bottom;
			if (this.caretHorizontal)
			{
				// Make space for the caret
				dim.height += CARET_HEIGHT;
			}
		}
		else if (!HVisible.NO_DEFAULT_SIZE.equals(defaultDim))
		{
			// If no renderer default use default size set.
			dim.width = defaultDim.width + this.insets.left + this.insets.right;
			dim.height = defaultDim.height + this.insets.top + this.insets.bottom;
		}
		else
		{
			// Return a non-zero default otherwise.
			dim.width = MINIMUM_WIDTH;
			dim.height = fm.getHeight() + this.insets.top + this.insets.bottom;
			if (this.caretHorizontal)
			{
				// Make space for the caret
				dim.height += CARET_HEIGHT;
			}
		}

		return dim;
	} // getMinimumSize

	/**
	 * Get the preferred size of the comp.
	 *
	 * @return the pref size
	 */
	public Dimension getPreferredSize()
	{
		Dimension dim = new Dimension(0, 0);
		Dimension defaultDim = this.entry.getDefaultSize();
		
		// Precedence here differs from the minimum. The default size wins over the text, then the
		// text applies, then FIXED_WIDTH when the entry has no size yet, else the current size as
		// it is.
		if (!HVisible.NO_DEFAULT_SIZE.equals(defaultDim))
		{
			dim.width = defaultDim.width + this.insets.left + this.insets.right;
			dim.height = defaultDim.height + this.insets.top + this.insets.bottom;
		}
		else
		{
			FontMetrics fm = HToolkit.getFontMetrics(this.entry);
			Dimension preferred = HToolkit.getStringDims(this.string, fm);
			Dimension setSize = this.entry.getSize();
			
			if (preferred.width > 0)
			{
				dim.width = preferred.width + this.insets.left + this.insets.right;
				dim.height = fm.getHeight() + this.insets.top + this.insets.bottom;
				if (this.caretHorizontal)
				{
					// Make space for the caret
					dim.height += CARET_HEIGHT;
				}
				//Calculate thousand separator width
                if (this.showThousandSeparators && this.string.length() > CHARS_BETWEEN_THOUSAND_SEPERATOR)
                {
                    int startSeparatorWidth = fm.stringWidth(this.thousandSeparator);
                    // Adds separator width times string length over 3; width 4 and length 9 add 12
                    // pixels. The multiplication happens before the integer division.
                    dim.width += startSeparatorWidth * (this.string.length()) / CHARS_BETWEEN_THOUSAND_SEPERATOR;
                }
			}
			else if (setSize.width==0 || setSize.height==0)
			{
				// Return a non-zero default otherwise.
				dim.width = FIXED_WIDTH + this.insets.left + this.insets.right;
				dim.height = fm.getHeight() + this.insets.top + this.insets.bottom;
				if (this.caretHorizontal)
				{
					// Make space for the caret
					dim.height += CARET_HEIGHT;
				}
			}
			else
			{
				// No text -> use the size that has been set
				dim.width = setSize.width;
				dim.height = setSize.height;
			}
		}

		return dim;
	} // getPreferredSize

	/**
	 * Get the maximum size of the comp.
	 *
	 * @return the max size
	 */
	public Dimension getMaximumSize()
	{
		Dimension dim = new Dimension(0, 0);

		FontMetrics fm = HToolkit.getFontMetrics(this.entry);
		Dimension max = HToolkit.getStringDims(this.string, fm);

		// Try max size of renderer first.
		if (max.width > 0)
		{
			dim.width = max.width + this.insets.left + this.insets.right;
			dim.height = fm.getHeight() + this.insets.top + this.insets.bottom;
			if (this.caretHorizontal)
			{
				// If a horizontal caret can be moved past the end of the string,
				// add length of the caret - to make space.
				dim.width += DEFAULT_CARET_WIDTH;
				// The width includes DEFAULT_CARET_WIDTH so a horizontal caret past the last
				// character still fits.
				dim.height += CARET_HEIGHT;
			}
		}
		else
		{
			// Max is unbounded!
			dim.width = Short.MAX_VALUE;
			// With no measured text, the maximum is Short.MAX_VALUE on both axes.
			dim.height = Short.MAX_VALUE;
		}

		return dim;
	} // getMaximumSize
}
