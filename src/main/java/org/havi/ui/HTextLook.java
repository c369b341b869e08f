/*
 * Paints HAVi text widgets with AWT Graphics and works out their insets and sizes. showLook runs
 * three passes in a fixed order: background fill, then focus or selection border, then content.
 * Content text is looked up for the interaction state, stepping through fallback states until text
 * is found or the normal state is reached. Text buttons get a raised or sunken rounded face,
 * chosen by a per-widget LookData flag that a shared ButtonPressThread changes; widgetChanged
 * hands a button to that thread when a state change leaves the actioned bit set. Size queries ask
 * an HDefaultTextLayoutManager first, then fall back to the largest string size, the default size
 * or fixed values.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

public class HTextLook implements HExtendedLook
{
    private static final int HORIZONTAL_BORDER_SPACING = 2, VERTICAL_BORDER_SPACING = 2;
    /**
     * BORDER_CORNER is the arc width and height used for every rounded rectangle this look draws.
     */
    private static final int BORDER_CORNER = 10, INNER_BORDER_PIXEL_OFFSET = 1;
    
    /**
     * getInsets picks these when borders are enabled: 6 pixels for text buttons, 4 for other HText
     * widgets and none for anything else; ZEROINSETS is used when borders are off.
     */
    private static final Insets HTEXTBUTTONINSETS = new Insets(6, 6, 6, 6);
    private static final Insets HTEXTINSETS = new Insets(4, 4, 4, 4);
    private static final Insets HSTATICTEXTINSETS = new Insets(0, 0, 0, 0);
    private static final Insets ZEROINSETS = new Insets(0, 0, 0, 0);
    
    /**
     * These are the last resort in getMinimumSize, used when there is no layout size, no string
     * size and no default size.
     */
    private static final int MINIMUM_WIDTH = 20, MINIMUM_HEIGHT = 20;
    
    /**
     * One thread is shared by every instance and created at most once, under threadLock. If only
     * subclasses are ever constructed it stays null, and widgetChanged then starts no press
     * animation.
     */
    private static ButtonPressThread pressThread = null;
    /**
     * This is the pixel shift added to the text insets while a button is drawn pressed.
     */
    private static final int BUTTON_3D_BORDER_SIZE = 2;
    /**
     * A zero result from the layout manager means it gave no size, so the size methods fall back
     * to other sources.
     */
    private static final Dimension ZERODIMENSION = new Dimension(0,0);
    /**
     * Guards the null check and the creation of pressThread together, so constructors running at
     * the same time cannot start two threads.
     */
    private static final Object threadLock = new Object();
    
    public HTextLook() 
    {
        synchronized (threadLock) 
        {
            // Only the plain HTextLook starts the shared button press thread
            if (pressThread == null && getClass() == HTextLook.class) 
            {
                pressThread = new ButtonPressThread("HTextLook");
                pressThread.setPriority(Thread.NORM_PRIORITY);
                pressThread.start();
            }
        }
    }
    
    /**
     * Fills the whole widget rectangle from the origin, but only in BACKGROUND_FILL mode;
     * otherwise whatever lies beneath shows through.
     */
    public void fillBackground(Graphics g, HVisible hvisible, int state)
    {
        if(hvisible.getBackgroundMode() == HVisible.BACKGROUND_FILL) 
        {
            g.setColor(hvisible.getBackground());
            Dimension dimension = hvisible.getSize();
            g.fillRect(0, 0, dimension.width, dimension.height);
        }
    }
    
    /**
     * Focus and selection draw the same outline in the same place, so a widget that is both
     * focused and selected looks the same as one that is only one of them.
     */
    public void renderBorders(Graphics g, HVisible hvisible, int state)
    {
    	if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT) {
    		drawFocusBorder(g, hvisible);
    	}

    	if(hvisible instanceof HNavigable && ((HNavigable)hvisible).isSelected()) {
    		drawFocusBorder(g, hvisible);	    		    		
    	}
    }
    
    /**
     * Text buttons are handed over entirely to renderHTextButton. Other widgets draw text in the
     * foreground colour, or gray when disabled, inside the area left by getInsets.
     */
    public void renderVisible(Graphics g, HVisible hvisible, int state)
    {
    	if(hvisible instanceof HTextButton) {
    		renderHTextButton(g, hvisible, state);
    	} else {
	        int contentState = state;
	        HTextLayoutManager htextlayoutmanager = hvisible.getTextLayoutManager();
	        String text = hvisible.getTextContent(contentState);
	        // Walk the fallback states until some content is found or the normal state is reached
	        while(text == null && contentState != HState.NORMAL_STATE) 
	        {
	            contentState = HToolkit.getFallBackState(contentState);
	            text = hvisible.getTextContent(contentState);
	        }
	        
	        g.setColor(hvisible.isEnabled() ? hvisible.getForeground() : Color.gray);
	        // Nothing is drawn if no visited state had text or there is no layout manager; the
	        // background and border from earlier passes remain.
	        if(text != null && htextlayoutmanager != null)
	            htextlayoutmanager.render(text, g, hvisible, getInsets(hvisible));
    	}
    }
    
    /**
     * Draws a sunken face as three nested fills: darker, then brighter, then the plain background
     * colour. For a 100x40 widget these are 96x36 at (2,2), 94x34 at (4,4) and 92x32 at (4,4).
     */
    private void drawButtonDown(Graphics g, HVisible hvisible)
    {
        if(!hvisible.getBordersEnabled())
            return;
        Color color = hvisible.getBackground();
        Dimension dimension = hvisible.getSize();
        dimension.width -= 2 * 2;
        dimension.height -= 2* 2;
        g.setColor(color.darker());
        g.fillRoundRect(2, 2, dimension.width, dimension.height, BORDER_CORNER, BORDER_CORNER);
        g.setColor(color.brighter());
        dimension.width -= 2;
        dimension.height -= 2;
        g.fillRoundRect(4, 4, dimension.width, dimension.height, BORDER_CORNER, BORDER_CORNER);
        g.setColor(color);
        dimension.width -= 2;
        dimension.height -= 2;
        g.fillRoundRect(4, 4, dimension.width, dimension.height, BORDER_CORNER, BORDER_CORNER);
    }

    /**
     * Uses the same geometry as drawButtonDown with the light and dark colours swapped, so the
     * face looks raised instead of sunken.
     */
    private void drawButtonUp(Graphics g, HVisible hvisible)
    {
        if(!hvisible.getBordersEnabled())
            return;
        Color color = hvisible.getBackground();
        Dimension dimension = hvisible.getSize();
        dimension.width -= 2 * 2;
        dimension.height -= 2 * 2;
        g.setColor(color.brighter());
        g.fillRoundRect(2, 2, dimension.width, dimension.height, BORDER_CORNER, BORDER_CORNER);
        g.setColor(color.darker());
        dimension.width -= 2;
        dimension.height -= 2;
        g.fillRoundRect(4, 4, dimension.width, dimension.height, BORDER_CORNER, BORDER_CORNER);
        g.setColor(color);
        dimension.width -= 2;
        dimension.height -= 2;
        g.fillRoundRect(4, 4, dimension.width, dimension.height, BORDER_CORNER, BORDER_CORNER);
    }

    /**
     * Draws two outlines, one pixel apart. For a 100x40 widget the outer one is 99x39 at (0,0) and
     * the inner one is 97x37 at (1,1).
     */
    private void drawFocusBorder(Graphics g, HVisible hvisible)
    {
        if(!hvisible.getBordersEnabled())
            return;
        Dimension dimension = hvisible.getSize();
        g.setColor(hvisible.isEnabled() ? hvisible.getForeground() : Color.gray);
        g.drawRoundRect(1, 1, dimension.width - 1 - 2, dimension.height - 1 - 2, BORDER_CORNER, BORDER_CORNER);
        g.drawRoundRect(0, 0, dimension.width - 1, dimension.height - 1, BORDER_CORNER, BORDER_CORNER);
    }

    /**
     * Buttons are tested before HText, so a widget that matches both gets the button insets.
     */
    public Insets getInsets(HVisible hvisible)
    {
        Insets insets = null;
        if(hvisible.getBordersEnabled()) 
        {
            insets = HSTATICTEXTINSETS;
            if(hvisible instanceof HTextButton)
            	insets = HTEXTBUTTONINSETS;
            else if(hvisible instanceof HText)
                insets = HTEXTINSETS;
        } 
        else 
        {
            insets = ZEROINSETS;
        }
        return insets;
    }
    
    /**
     * Creates the data lazily and stores it on the widget under the HTextLook.class key, so every
     * paint and the press thread share one object per widget. The cast assumes that nothing else
     * is stored under that key.
     */
    private LookData getLookData(HVisible hvisible) 
    {
        LookData lookData = null;
        Object obj = hvisible.getLookData(HTextLook.class);
        if(obj == null) 
        {
            lookData = new LookData();
            hvisible.setLookData(HTextLook.class, lookData);
        } 
        else 
        {
            lookData = (LookData)obj;
        }
        return lookData;
    }
    
    /**
     * Tries three sources in turn: the layout size plus insets, then the largest string plus
     * insets, then Short.MAX_VALUE in both directions. For example, an 80x16 string on a bordered
     * HText gives 88x24.
     */
    public Dimension getMaximumSize(HVisible hvisible)
    {
    	final Insets insets = getInsets(hvisible);
        Dimension dimension = new Dimension(0, 0);
        HTextLayoutManager htextlayoutmanager = hvisible.getTextLayoutManager();
        if(htextlayoutmanager != null && htextlayoutmanager instanceof HDefaultTextLayoutManager) 
        {
            dimension = ((HDefaultTextLayoutManager)htextlayoutmanager).getMaximumSize(hvisible);
        }
        if(!dimension.equals(ZERODIMENSION))
        {
            dimension.width += insets.left + insets.right;
            dimension.height += insets.top + insets.bottom;
        }
        else
        {
        	Dimension stringSize = HToolkit.getMaxStringSize(hvisible);
        	if (stringSize.width > 0) {
                dimension.width  = stringSize.width  + insets.left + insets.right;
                dimension.height = stringSize.height + insets.top + insets.bottom;
            } else  {
                dimension.width = Short.MAX_VALUE;
                dimension.height = Short.MAX_VALUE;
            }
        }
        return dimension;
    }

    /**
     * Tries the layout size plus insets first, then the largest string size, then the default size
     * plus insets, and finally 20x20. For example, a 50x20 default size on a bordered button gives
     * 62x32.
     */
    public Dimension getMinimumSize(HVisible hvisible)
    {
    	final Insets insets = getInsets(hvisible);
        Dimension dimension = new Dimension(0, 0);
        HTextLayoutManager htextlayoutmanager = hvisible.getTextLayoutManager();
        if(htextlayoutmanager != null && htextlayoutmanager instanceof HDefaultTextLayoutManager) 
        {
            dimension = ((HDefaultTextLayoutManager)htextlayoutmanager).getMinimumSize(hvisible);
        }
        if(!dimension.equals(ZERODIMENSION))
        {
            dimension.width += insets.left + insets.right;
            dimension.height += insets.top + insets.bottom;
        }
        else
        {
            Dimension stringSize = HToolkit.getMaxStringSize(hvisible);
            if(stringSize.width > 0)
            {
                dimension.width = stringSize.width;
                dimension.height = stringSize.height;
            }
            else
            {
                Dimension defaultSize = hvisible.getDefaultSize();
                if(!HVisible.NO_DEFAULT_SIZE.equals(defaultSize))
                {
                    dimension.width = defaultSize.width + insets.left + insets.right;
                    dimension.height = defaultSize.height + insets.top + insets.bottom;
                }
                else
                {
                    dimension.width = MINIMUM_WIDTH;
                    dimension.height = MINIMUM_HEIGHT;
                }
            }
        }
        return dimension;
    }

    /**
     * Unlike the minimum and maximum sizes, a set default size wins here over the layout manager.
     * When nothing else gives a size, the widget's current size is returned.
     */
    public Dimension getPreferredSize(HVisible hvisible)
    {
    	final Insets insets = getInsets(hvisible);
        Dimension dimension = new Dimension(0, 0);
        Dimension defaultSize = hvisible.getDefaultSize();
        if(!HVisible.NO_DEFAULT_SIZE.equals(defaultSize))
        {
            dimension.width = defaultSize.width + insets.left + insets.right;
            dimension.height = defaultSize.height + insets.top + insets.bottom;
        }
        else
        {
            HTextLayoutManager htextlayoutmanager = hvisible.getTextLayoutManager();
            if(htextlayoutmanager != null && htextlayoutmanager instanceof HDefaultTextLayoutManager)
                dimension = ((HDefaultTextLayoutManager)htextlayoutmanager).getPreferredSize(hvisible);
            if(!dimension.equals(ZERODIMENSION))
            {
                dimension.width += insets.left + insets.right;
                dimension.height += insets.top + insets.bottom;
            }
            else
            {
                Dimension stringSize = HToolkit.getMaxStringSize(hvisible);
                if(stringSize.width > 0)
                {
                    dimension.width = stringSize.width + insets.left + insets.right;
                    dimension.height = stringSize.height + insets.top + insets.bottom;
                }
                else
                {
                    dimension = hvisible.getSize();
                }
            }
        }
        return dimension;
    }

    /**
     * A widget counts as opaque only when it fills its background and that colour has full alpha
     * (255); a null colour counts as not opaque.
     */
    public boolean isOpaque(HVisible hvisible)
    {
        boolean opaque = false;
        if(hvisible.getBackgroundMode() == HVisible.BACKGROUND_FILL)
        {
            Color color = hvisible.getBackground();
            if(color != null)
                opaque = color.getAlpha() == 255;
        }
        return opaque;
    }
    
    private void renderHTextButton(Graphics g, HVisible hvisible, int state)
    {
        LookData lookData = getLookData(hvisible);
        Insets insets = getInsets(hvisible);
        HTextLayoutManager htextlayoutmanager = hvisible.getTextLayoutManager();
        int contentState = state;
        // Read once, through the lock: the press thread changes it while the button is painted.
        boolean actionOverride = lookData.getButtonPressed();
        // While the press animation runs, show the actioned variant of the current state
        if(actionOverride)
        {
            if(hvisible.isEnabled())
            {
                if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)
                    contentState = HState.ACTIONED_FOCUSED_STATE;
                else
                    contentState = HState.ACTIONED_STATE;
            }
            else
            if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)
                contentState = HState.DISABLED_ACTIONED_FOCUSED_STATE;
            else
                contentState = HState.DISABLED_ACTIONED_STATE;
        }
        // The walk also runs from the actioned states, so a button with no actioned text falls
        // back to its other state texts.
        String text = hvisible.getTextContent(contentState);
        while(text == null && contentState != HState.NORMAL_STATE) 
        {
            contentState = HToolkit.getFallBackState(contentState);
            text = hvisible.getTextContent(contentState);
        }
        
        // When pressed, the Insets(top, left, bottom, right) passed to the layout manager move the
        // text 2 pixels right and down without changing its area. For example, insets of 6 on each
        // side become 8, 8, 4 and 4.
        if(actionOverride)
        {
            if(hvisible.getBackgroundMode() == HVisible.BACKGROUND_FILL) 
            {
                drawButtonDown(g, hvisible);
            }
            g.setColor(hvisible.isEnabled() ? hvisible.getForeground() : Color.gray);
            if(text != null && htextlayoutmanager != null)
                htextlayoutmanager.render(text, g, hvisible, new Insets(insets.top + BUTTON_3D_BORDER_SIZE, insets.left + BUTTON_3D_BORDER_SIZE, insets.bottom - BUTTON_3D_BORDER_SIZE, insets.right - BUTTON_3D_BORDER_SIZE));
        }
        else
        {
            if(hvisible.getBackgroundMode() == HVisible.BACKGROUND_FILL) 
            {
                drawButtonUp(g, hvisible);
            }
            g.setColor(hvisible.isEnabled() ? hvisible.getForeground() : Color.gray);
            if(text != null && htextlayoutmanager != null)
                htextlayoutmanager.render(text, g, hvisible, insets);
        }
        // The focus border is drawn last so that it lies on top of the button face.
        if((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)
            drawFocusBorder(g, hvisible);
    }

    /**
     * Does nothing when either argument is null. The order of the three passes matters, because
     * each pass paints over the one before it.
     */
    public void showLook(Graphics g, HVisible visible, int state)
    {
    	if (visible != null && g != null) {
    		fillBackground(g, visible, state);
    		renderBorders(g, visible, state);
    		renderVisible(g, visible, state);
    	}
    }

    /**
     * With a null change array the widget is simply repainted. Otherwise each change is handled on
     * its own, so several changes can ask for several repaints.
     */
    public void widgetChanged(HVisible hvisible, HChangeData changes[])
    {
        if(changes != null)
        {
            for(int i = 0; i < changes.length; i++)
            {
                switch(changes[i].hint)
                {
                default:
                    hvisible.repaint();
                    break;

                case 20:
                    hvisible.repaint();
                    break;

                case HVisible.TEXT_CONTENT_CHANGE:
                    // For text changes, the first element of the data array holds the state whose
                    // text changed, so a repaint is asked for only if that state is visible now or
                    // the change covered all states.
                    Object data[] = (Object[])changes[i].data;
                    int changedState = ((Integer)data[0]).intValue();
                    if(changedState == hvisible.getInteractionState() || changedState == HState.ALL_STATES)
                        hvisible.repaint();
                    break;

                case HVisible.STATE_CHANGE:
                    // A state change that leaves a text button with the actioned bit set starts
                    // the press animation, passing the widget's shared LookData to the thread.
                    if((hvisible instanceof HTextButton) 
                    		&& ((hvisible.getInteractionState() & HState.ACTIONED_STATE_BIT) == HState.ACTIONED_STATE_BIT)
                    		&& ((pressThread != null))) {
                        pressThread.buttonPressed(hvisible, getLookData(hvisible));
                    }
                    hvisible.repaint();
                    break;
                }
            }

        } else
        {
            hvisible.repaint();
        }
    }

    public final Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
    
    /**
     * Holds a single flag per widget. The press thread writes it while painting reads it, so both
     * accessors are synchronized on the LookData object.
     */
    static class LookData implements ButtonPressThread.ButtonPresser
    {
        public synchronized void setButtonPressed(boolean flag)
        {
            actionOverride = flag;
        }

        public synchronized boolean getButtonPressed()
        {
            return actionOverride;
        }

        private boolean actionOverride;

        /**
         * A new widget starts unpressed, so it is drawn with the raised face.
         */
        LookData()
        {
            actionOverride = false;
        }
    }
}
