package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 *  This look class is used to communicate information between an <code>HMultilineEntry</code> and it's
 * <code>HMultilineEntryLook</code> instance.
 * Applications can query this class for information on the layout of the text and the screen positions of each character. This
 * information may be used for creating custom text decoration (e.g. for highlighting words in a text entry component). Note that
 * the information provided is correct and up to date when a look is in use; however if the character displayed, line length or
 * line wrapping behaviour changes the information returned by methods in this class may become incorrect since no events are sent
 * when this information changes.
 * 
 */
public class HMultilineEntryLook extends HSinglelineEntryLook {
    /**
     * Offset of the bevelled background and the inner border from the visible's edge.
     */
    private static final int FOCUS_BORDER_WIDTH = 2;
    /**
     * Top and bottom 4 px, left and right 6 px; every size calculation below adds these.
     */
    private static final Insets DEFAULT_INSETS = new Insets(4,6,4,6);
    private static final int PREFERRED_WIDTH = 250;
    private static final int MINIMUM_WIDTH = 100;
    
    /**
     *  Do a default fill of the background of this visible.
     * @param g The graphics object to render with.
     * @param c The HVisible.
     * @param config The bitmask representing the state of the visible.
     */
    public void fillBackground(Graphics g, HVisible c, int config) {
        if ((c != null) && (g !=null)) {
            if (c.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
                g.setColor( c.getBackground() );
                Dimension size = c.getSize();
                g.fillRect(0, 0, size.width, size.height);
                Dimension clip = c.getSize();
                clip.width -= 4;
                clip.height -= 4;
                Color parentBgd = c.getBackground();
                g.setColor(parentBgd.darker());
                // Three nested round rectangles make a bevel. For a 100x40 visible the darker one
                // spans (2,2) 96x36, the brighter one (4,4) 94x34 and the base one (4,4) 92x32.
                // The darker colour stays visible as a 2 px strip on the top and left, and the
                // brighter one on the right and bottom.
                g.fillRoundRect(FOCUS_BORDER_WIDTH,
                        FOCUS_BORDER_WIDTH,
                        clip.width,
                        clip.height,
                        10,10);
                g.setColor(parentBgd.brighter());
                clip.width -= 2;
                clip.height -= 2;
                g.fillRoundRect(FOCUS_BORDER_WIDTH + 2, 
                                FOCUS_BORDER_WIDTH + 2, 
                                clip.width, 
                                clip.height, 
                                10,10);
                g.setColor(parentBgd);
                clip.width -= 2;
                clip.height -= 2;
                g.fillRoundRect(FOCUS_BORDER_WIDTH + 2, 
                        FOCUS_BORDER_WIDTH + 2, 
                        clip.width, 
                        clip.height, 
                        10,10);
                
                
            }
        }
        else {
            System.out.println("HAnimateLook.fillBackground: error. Bad HVisible or Graphics object!");
        }
        
    }
    
    /**
     *  Do a default render of the borders of this visible.
     * @param g The graphics object to render with.
     * @param c The HVisible.
     * @param config The bitmask representing the state of the visible.
     */
    public void renderBorders(Graphics g, HVisible c, int config) {
        if ((c != null) && (g !=null)) {
            // Borders are drawn only when bit 0 of config is set
            if ((config & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT) {
                g.setColor(c.isEnabled() ? c.getForeground() : Color.gray);
                Dimension d = c.getSize();
                // The inner border starts at (1,1) and is 2 px narrower than the outer one. For a
                // 100 px wide visible the outer outline covers x 0 to 99 and the inner one x 1 to
                // 98.
                g.drawRoundRect(1,1,d.width - 1 - FOCUS_BORDER_WIDTH,
                        d.height-1-FOCUS_BORDER_WIDTH,10,10);
                g.drawRoundRect(0,0,d.width-1,d.height-1,10,10);
            }
        }
        else {
            System.out.println("HAnimateLook.renderBorders: error. Bad HVisible or Graphics object!");
        }
    }
    
    /**
     *  Default render of the HVisible.
     * @param g The graphics object to render with.
     * @param c The HVisible.
     * @param config The bitmask representing the state of the visible.
     */
    public void renderVisible(Graphics g, HVisible c, int config)  {
        if ((c != null) && (g !=null)) {
            LookData look = getDefaultLookData(c);
            if (c.isEnabled()) {
                g.setColor( c.getForeground() );
            }
            else {
                g.setColor( Color.gray );
            }
            // Layout is forced here only when none exists yet; later changes reach the renderer
            // through widgetChanged.
            if (look.getRenderer() == null) {
                doWidgetLayout(c);
            }
            TextRenderer renderer = look.getRenderer();
            renderer.render(g);
        }
        else {
            System.out.println("HAnimateLook.renderVisible: error. Bad HVisible or Graphics object!");
        }
    }
    
    // The state of the caret has changed. This may mean the position has changed or the caret
    // visiblity (caret flashing) has changed so repaint where the caret was and where it is now
    private void caretPosChanged(HVisible c) {
        LookData look = getDefaultLookData(c);
        TextRenderer renderer = look.getRenderer();
        if (renderer != null) {
            // The old caret area is captured and repainted before the relayout, which may move the
            // caret or scroll the text.
            Rectangle dirtyRect = renderer.getCaretRect();
            // One extra pixel on the right and bottom is repainted as well as the caret rectangle
            // itself.
            c.repaint(dirtyRect.x, dirtyRect.y, dirtyRect.width+1, dirtyRect.height+1);
            
            // The scroll offset is sampled before doWidgetLayout so a scroll caused by the caret
            // move can be detected afterwards.
            int topLineNo = renderer.getScrolledLines();
            doWidgetLayout(c);
            if (topLineNo != renderer.getScrolledLines()) {
                // Text scrolled, so the whole text area is repainted
                Rectangle rect = renderer.getArea();
                c.repaint(rect.x, rect.y, rect.width, rect.height);
            } 
            else {
                // and the new caret area
                dirtyRect = renderer.getCaretRect();
                c.repaint(dirtyRect.x, 
						  dirtyRect.y, 
						  dirtyRect.width + 1, 
						  dirtyRect.height + 1);
            }
        }
    }
    
    
    private void doWidgetLayout(HVisible c) {
        LookData look = getDefaultLookData(c);
        // The cast requires c to be an HMultilineEntry, not just an HSinglelineEntry.
        HMultilineEntry comp = (HMultilineEntry) c;
        FontMetrics fm = HToolkit.getFontMetrics(c);
        
        String text = getDisplayedString(c);
        
        Dimension size = c.getSize();
        Insets ins = getInsets(c);
        // Move inwards cleared of the insets bit
        int w = size.width - ins.left - ins.right;
        int h = size.height - ins.top - ins.bottom;
        // The text area is the visible minus the insets. A 250x60 visible with the default insets
        // gives (6,4) 238x52.
        Rectangle outputRect = new Rectangle(ins.left,ins.top,w,h);
        
        TextRenderer renderer = look.getRenderer();
        if (renderer == null) {
        	renderer = new TextRenderer(fm, outputRect, text, 0, 0, true);
        	renderer.setCaretActive(false); // Hidden until the edit mode is applied below
        	look.setRenderer(renderer);
        }
        else {
        	// An existing renderer is re-initialised rather than replaced, so the LookData keeps
        	// one TextRenderer for the life of the visible.
        	renderer.initialise(fm, outputRect, text, 0, 0);
        }
        
        // Caret position and visibility are taken from the component after every layout, whether
        // the renderer was new or reused.
        renderer.setCaretCharPosition(comp.getCaretCharPosition());
        renderer.setCaretActive(comp.getEditMode());
    }
    
    /** 
     * Obtains the character position the text renderer computes for the given line.
     * @param c the <b>HVisible<b> that will be queried
     * @param line the line to look up
     * @return the character position for the line, or 0 if no layout has been done yet.
     */
    public int getCaretCharPositionForLine(HVisible c, int line) {
        // Before any layout this returns 0.
        int retVal = 0;
        LookData look = getDefaultLookData(c);
        TextRenderer renderer = look.getRenderer();
        if (renderer != null) {
            retVal =  renderer.getCharPosForLine(line);
        }
        return retVal;
    }
    
    /**
     * Obtains the character position for a line following the caret position.
     * @param c the <b>HVisible<b> that will be queried
     * @return the character position for the line following the caret line.
     */
    public int getCaretPositionNextLine(HVisible c) {
        // Before any layout this returns 0.
        int retVal = 0;
        LookData look = getDefaultLookData(c);
        TextRenderer renderer = look.getRenderer();
        if (renderer != null) {
            retVal =  renderer.getCharPosNextLine();
        }
        return retVal;
    }
    
    /**
     * Obtains the character position for a line preceding the caret position.
     * 
     * @param c the <b>HVisible<b> that will be queried
     * @return the character position for the line preceding the caret line.
     */
    public int getCaretPositionPreviousLine(HVisible c) {
        // Before any layout this returns 0.
        int retVal = 0;
        LookData look = getDefaultLookData(c);
        TextRenderer renderer = look.getRenderer();
        if (renderer != null) {
            retVal =  renderer.getCharPosPreviousLine();
        }
        return retVal;
    }
    
    /**
     * Obtains the default look information on for this HVisible, creating it if none is set yet.
     * @param c the <b>HVisible<b> that will be queried
     */      
    private LookData getDefaultLookData(HVisible c) {
        Object look = null;
        LookData retVal;

        // Look data is keyed by HMultilineEntryLook.class and created on first use, so even the
        // read-only queries below attach a LookData to the visible. Whatever is stored under this
        // key must be a LookData for the cast below.
        if ( ( look = c.getLookData(HMultilineEntryLook.class) ) == null) {
            retVal = new LookData();
            c.setLookData(HMultilineEntryLook.class, retVal);
        }
        else {
            retVal = (LookData) look;
        }
        
        return retVal;
    }
    
    private String getDisplayedString(HVisible c) {
        return getDisplayedString(c, c.getInteractionState());
    }
    
    private String getDisplayedString(HVisible c, int state) {
        HSinglelineEntry comp = (HSinglelineEntry) c;
        String text = comp.getTextContent(state);
        
        // A null text content is treated as an empty string.
        if (text == null) {
            text = "";
        }
        else {
            // Every character is replaced one for one, so the length is kept and character
            // positions still match the real text. For example, "abc" with echo char '*' becomes
            // "***".
            if (comp.echoCharIsSet()) {
                // Mask every character with the echo char
                char cArray [] = new char [text.length()];
                char echoChar = comp.getEchoChar();
                for (int i=0; i < cArray.length; i++) {
                    cArray[i] = echoChar;
                }
                text = new String(cArray);
            }
        }
        
        return text;
    }
    
    /**
     *  Default inset for a HMultilineEntry
     * @param c The HVisible whose insets are required.
     * @return The default value.
     */
    public Insets getInsets(HVisible c) {
        // The same Insets object is returned for every visible, so callers must treat it as
        // read-only.
        return DEFAULT_INSETS;
    }
    
    /**
     *  Return the maximum size for the text entry.
     * @param c The HVisible
     * @return The maximum size
     */
    public Dimension getMaximumSize(HVisible c) {
          FontMetrics fm = HToolkit.getFontMetrics(c);
          Insets ins = getInsets(c);
          Dimension retval = new Dimension(0,0);
          String text = c.getTextContent(c.getInteractionState());
          
          if ((text != null) && (text.length() > 0)) {
              // Get size required for the text
              int w = PREFERRED_WIDTH - ins.left - ins.right;
              Rectangle rect = new Rectangle(ins.left,ins.top,w,1);
              // The size is measured from the NORMAL_STATE content, while the test above uses the
              // current interaction state.
              String str = getDisplayedString(c, HVisible.NORMAL_STATE);
              TextRenderer rend = new TextRenderer(fm, rect, str, 0, 0, true);
              retval.height = rend.getNumLines() * rend.getLineHeight() + ins.top + ins.bottom;
              retval.width = PREFERRED_WIDTH;
          }
          else {
              // No text just return the maximum for this
              // field
              retval.width = Short.MAX_VALUE;
              retval.height = Short.MAX_VALUE;
          }
          
          return retval;
    }
    
    /**
     *  Return the minimum size for the text entry.
     * @param c The HVisible
     * @return The minimum size
     */
    public Dimension getMinimumSize(HVisible c) {
          FontMetrics fm = HToolkit.getFontMetrics(c);
          Insets ins = getInsets(c);
          Dimension retval = new Dimension(0,0);
          Dimension defSize = c.getDefaultSize();
          String text = c.getTextContent(c.getInteractionState());
          
          // Priority is text first, then a given default size, then a fixed minimum. With text the
          // minimum equals the text-based maximum.
          if ((text != null) && (text.length() > 0)) {
              // Get size required for the text
              int w = PREFERRED_WIDTH - ins.left - ins.right;
              Rectangle rect = new Rectangle(ins.left,ins.top,w,1);
              String str = getDisplayedString(c, HVisible.NORMAL_STATE);
              TextRenderer rend = new TextRenderer(fm, rect, str, 0, 0, true);
              retval.height = rend.getNumLines() * rend.getLineHeight() + ins.top + ins.bottom;
              retval.width = PREFERRED_WIDTH;
              
          }
          else if (!HVisible.NO_DEFAULT_SIZE.equals(defSize)) {
              // Just return the default size if there has been
              // one given
              retval.width = defSize.width + ins.left + ins.right;
              retval.height = defSize.height + ins.top + ins.bottom;
          }
          else {
              // Just return the minimum size for this field
              retval.width = MINIMUM_WIDTH;
              // One line of the current font, 100 px wide.
              retval.height = fm.getHeight() + ins.top + ins.bottom;
          }
          
          return retval;
    }
    
    /**
     *  Return the preferred size for the text entry.
     * @param c The HVisible
     * @return The preferred size
     */
    public Dimension getPreferredSize(HVisible c) {
          FontMetrics fm = HToolkit.getFontMetrics(c);
          Insets ins = getInsets(c);
          Dimension retval = new Dimension(0,0);
          Dimension defSize = c.getDefaultSize();
          Dimension size = c.getSize();
          
          // Unlike the minimum size, a given default size takes priority over the text here.
          if (!HVisible.NO_DEFAULT_SIZE.equals(defSize)) {
              // If there is one given use it
              retval.width = defSize.width + ins.left + ins.right;
              retval.height = defSize.height + ins.top + ins.bottom;
          }
          else
          {
              String text = c.getTextContent(c.getInteractionState());
              
              if ((text != null) && (text.length() > 0)) {
                  // Get size required for the text
                  int w = PREFERRED_WIDTH - ins.left - ins.right;
                  Rectangle rect = new Rectangle(ins.left,ins.top,w,1);
                  String str = getDisplayedString(c, HVisible.NORMAL_STATE);
                  TextRenderer rend = new TextRenderer(fm, rect, str, 0, 0, true);
                  retval.height = rend.getNumLines() * rend.getLineHeight() + ins.top + ins.bottom;
                  retval.width = PREFERRED_WIDTH;
                  
              }
              else if ((size.width == 0) || (size.height == 0)) {
                  // Just return the default size for this field
                  retval.width = PREFERRED_WIDTH;
                  retval.height = fm.getHeight() + ins.top + ins.bottom;
              }
              else {
                  // Return the size it currently has
                  retval.width = size.width;
                  retval.height = size.height;
              }
          }  
          return retval;
    }
    
    /**
     *  Gets the char positions in <code>text</code> at which
     *  a line break has been soft inserted by text wrap. This does not include char positions at which a hard
     *  line break occurs (for language specific reasons).
     * @param  c the <b>HVisible<b> that will be queried
     * @return an <b>int[]<b> containing the soft line break positions relative to the text.
     */
    public int [] getSoftLineBreakPositions(HVisible c) {
        // Before any layout the result is the one-element array {0}, not an empty array.
        int[] softLinePos = {0};
        LookData look = getDefaultLookData(c);
        TextRenderer renderer = look.getRenderer();
        if (renderer != null) {
            softLinePos =  renderer.getSoftLineBreakPositions();
        }
        return softLinePos;
    }
    
    /**
     * Gets the char positions in <code>text</code> at which
     * a line break has been soft inserted by text wrap. This method does no include char positions at which a hard
     * line break occurs (for language specific reasons).
     * @param c the <b>HVisible<b> that will be queried
     * @return an <b>int[]<b> containing the soft line break positions relative to the text. The <b>int[]<b>
     * contains the character positions of all soft line breaks on the first page. However if any of the text
     * is off the current page the only softLineBreakPositions present in the underlying <b>int[]<b> are those 
     * soft line breaks that starts on the current line and finishes on the current page.
     */
    public int [] getVisibleSoftLineBreakPositions(HVisible c) {
        int [] softLinePos = {0};
        LookData look = getDefaultLookData(c);
        TextRenderer renderer = look.getRenderer();
        if (renderer != null) {
            softLinePos =  renderer.getVisibleSoftLineBreakPositions();
        }
        return softLinePos;
    } 
    
    /**
     *  Return whether we are opaque.
     * @return true if we are fully filling all our bounds
     * @param c The HVisible
     */
    public boolean isOpaque( HVisible c ) {
      boolean retval = false;
      // The look is opaque only in fill mode with a fully opaque background colour (alpha 255).
      if( c.getBackgroundMode() == HVisible.BACKGROUND_FILL )
      {
        Color color = c.getBackground();
        if( color != null )
          retval = ( color.getAlpha() == 255 );
        else
          retval = false;
      }
      return retval;
    }
    
    /**
     *  Render whatever needs rendering.
     * @param g The graphics object to render with.
     * @param c The HVisible.
     * @param config The bitmask representing the state of the visible.
     */
    public void showLook(Graphics g, HVisible c, int config) {
        // The order matters: background, then borders, then text, each painted over the previous
        // one.
        fillBackground(g,c,config);
        renderBorders(g,c,config);
        renderVisible(g,c,config);
    }
    
    /**
     * Called by the <code>HVisible<code> to inform the <code>HLook<code> of changes to the <code>HVisible<code>.
     * Depending on the hint of each change the text is laid out again, the caret is refreshed,
     * or the visible is simply repainted.
     * @see HChangeData
     * @param c The HVisible that has changed
     * @param changes the set of changes that happened since the last invocation of <code>widgetChanged</code>
     */
    public void widgetChanged(HVisible c, HChangeData[] changes)  {
        // c must be at least an HSinglelineEntry. The layout cases below need an HMultilineEntry.
        HSinglelineEntry comp = (HSinglelineEntry) c;
        
        if (changes != null) {
            // Changes are handled in array order, so several layout hints in one call cause
            // several relayouts.
            for (int i=0; i < changes.length; i++) {
                switch (changes[i].hint) {
                    case HVisible.TEXT_CONTENT_CHANGE:
                    case HVisible.ECHO_CHAR_CHANGE:
                        // Re-layout the text and redraw it
                        doWidgetLayout(c);
                        c.repaint();
                        break;
                    case HVisible.EDIT_MODE_CHANGE:
                        {
                            // Show or hide the caret depending on the edit mode
                            LookData look = getDefaultLookData(c);
                            TextRenderer renderer = look.getRenderer();
                            // With no layout yet nothing is done. The edit mode is applied when
                            // the first layout runs.
                            if (renderer != null) {
                                renderer.setCaretActive(comp.getEditMode());
                                Rectangle r = renderer.getCaretRect();
                                c.repaint(r.x, r.y, r.width + 1, r.height + 1);
                            }
                        }
                        break;
                        
                    case HVisible.SIZE_CHANGE:
                    case 24:
                        doWidgetLayout(c);
                        c.repaint();
                        break;
                    case HVisible.CARET_POSITION_CHANGE:
                        // Only the caret areas, or the whole text area on a scroll, are repainted
                        // for this hint.
                        caretPosChanged(c);
                        break;
                    case HVisible.STATE_CHANGE:
                        c.repaint();
                        break;
                    default:
                        c.repaint();
                        break;
                }
            }
        }
        else {
            // With no change list the whole visible is repainted without relayout.
            c.repaint();
        }
    }

    /**
     * Holds the per-visible TextRenderer. The accessors are synchronized so a renderer set on one
     * thread is seen on another.
     */
    class LookData {
        private TextRenderer renderer = null;
                
        synchronized TextRenderer getRenderer() {
        	return renderer;
        }
        
        synchronized void setRenderer(TextRenderer rend) {
        	this.renderer = rend;
        }
        
    }
    
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
