/*
 * Paints a single-line text entry in three passes (background, selection outline, text) and
 * reports its sizes. Text layout and drawing go to a SinglelineTextRenderer kept on each widget:
 * getLookData creates it on first use and stores it on the widget under this class as key, so
 * renderVisible, the size methods and widgetChanged all share one renderer per widget.
 * widgetChanged lets that renderer work out the area to repaint, then may widen it to the whole
 * widget.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Look for single line text entry, which is a specialised HText.  Uses a single
 * SinglelineTextRenderer.
 * 
 */
public class HSinglelineEntryLook implements HExtendedLook {


    // Goal is to create a visual padding between the border and the text.
    private final static int FOCUS_BORDER_WIDTH = 2;
    private final static Insets DEFAULT_INSETS = new Insets(4, 6, 4, 6);

    // In pixels
    private final static int HORI_DIAMETER = 10;
    private final static int VERT_DIAMETER = 10;
   	
	class LookData {
		SinglelineTextRenderer renderer = null;
	}
	
	public void fillBackground(Graphics g, HVisible c, int state)
	{
		if ((null != c) && (null != g))
		{
		    Dimension dim 		= c.getSize();

		    if (HVisible.BACKGROUND_FILL == c.getBackgroundMode()) 
		    {
		        g.setColor(c.getBackground());
		        g.fillRect(0, 0, dim.width, dim.height);
		    }
		    else
		    {
	            // Two pixels come off each side. For a 100x30 widget, w=96 and h=26: the dark
	            // layer spans 2..98, the bright one 4..98 and the base 4..96, so a dark strip
	            // shows top and left and a bright strip bottom and right, giving a bevel.
	            int w = dim.width - FOCUS_BORDER_WIDTH * 2;
	            int h = dim.height - FOCUS_BORDER_WIDTH * 2;

	            Color bgc = c.getBackground();
	            
	            g.setColor(bgc.darker());
	            g.fillRoundRect(2, 2, w, h, HORI_DIAMETER, VERT_DIAMETER);
	            
	            g.setColor(bgc.brighter());
	            g.fillRoundRect(4, 4, w - 2, h - 2, HORI_DIAMETER, VERT_DIAMETER);

	            g.setColor(bgc);
                g.fillRoundRect(4, 4, w - 4, h - 4, HORI_DIAMETER, VERT_DIAMETER);
		    }
		}
		else
		{
		    System.out.println("HAnimateLook.fillBackground: error. Bad HVisible or Graphics object!");
		}
	}
	
    public void renderBorders(Graphics g, HVisible c, int state) {
        if ((c == null) || (g == null)) {
            System.out
                    .println("HAnimateLook.renderBorders: error. Bad HVisible or Graphics object!");
            return;
        }
        
        // The widget must be an HSinglelineEntry; any other HVisible fails on this cast, as it
        // does in getLookData.
        HSinglelineEntry widget = (HSinglelineEntry) c;
        Dimension size = c.getSize();
        
                 
        // The two outlines one pixel apart make a two-pixel selection border, drawn in whatever
        // colour the Graphics already holds.
        if (widget.isSelected()) {
            // Draw the outline on all 4 sides
            g.drawRoundRect(1, 1, size.width - 1 - 1 - 1,
                    size.height - 1 - 1 - 1, HORI_DIAMETER, VERT_DIAMETER);
            g.drawRoundRect(0, 0, size.width - 1, size.height - 1,
                    HORI_DIAMETER, VERT_DIAMETER);
        }
    }

	public void renderVisible(Graphics g, HVisible c, int state)
	{
		if ((null != c) && (null != g))
		{
		    LookData data = getLookData(c);
			g.setColor(c.isEnabled() ? c.getForeground() : Color.gray);
			data.renderer.drawString(g);
		}
		else
		{
		    System.out.println("HAnimateLook.renderVisible: error. Bad HVisible or Graphics object!");
		}
	}
	
    public Insets getInsets(HVisible c)
    {
        return DEFAULT_INSETS; 
    }
	
	/**
	 * The renderer is built with this look's insets, so a change to getInsets reaches only widgets
	 * whose look data does not exist yet.
	 */
	private LookData getLookData(HVisible c)
	{
	    LookData data = null;
	    
		// Look data is keyed by this class object.
		Object o = c.getLookData(HSinglelineEntryLook.class);
		
		if( null != o ) {
			data=(LookData)o;
		}
		else
		{
			data = new LookData();
			c.setLookData(HSinglelineEntryLook.class, data);
			data.renderer = new SinglelineTextRenderer((HSinglelineEntry)c, getInsets(c));
		}
		
		return data;
	}
	public Dimension getMaximumSize(HVisible c)
	{
	    return getLookData(c).renderer.getMaximumSize();
	}
	
	public Dimension getMinimumSize(HVisible c)
	{
	    return getLookData(c).renderer.getMinimumSize();
	}
	
	public Dimension getPreferredSize(HVisible c)
	{
	    return getLookData(c).renderer.getPreferredSize();
	}
	
    public boolean isOpaque(HVisible c) {
        // Only a filled background with full alpha counts as opaque; a null background gives
        // false.
        if (c.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
            Color bgColor = c.getBackground();
            return bgColor != null && bgColor.getAlpha() == 255;
        }
        return false;
    }

	public void showLook(Graphics g, HVisible c, int state)
	{
	    fillBackground(g, c, state);
	    renderBorders(g, c, state);
	    renderVisible(g, c, state);
	}

	public void widgetChanged(HVisible c, HChangeData[] changeList)
	{
	    LookData data = getLookData(c);

	    // The renderer returns the area it needs repainted, or null if none.
	    Rectangle bounds = data.renderer.widgetChanged(changeList);
	    
	    if(null != changeList) {
	    	
	    	for( int i = 0; i < changeList.length; i++ ) {
	    		
	    		switch(changeList[i].hint) {
	    		
	    		case HVisible.STATE_CHANGE :
	    		// getBounds is in the parent's coordinates, so x and y are reset to 0 to repaint
	    		// the widget's own area.
	    		case 24 :
	    			// background changes repaint the whole widget
	    			bounds = c.getBounds();
	    			bounds.x = 0;
	    			bounds.y = 0;
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    } else {
	        // With no change list the whole widget is repainted, and the renderer's area too if it
	        // returned one.
	        c.repaint();
	    }

	    if(null != bounds) {
	        c.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
	    }
	}
	
	public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
