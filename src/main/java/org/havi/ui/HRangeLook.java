package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * HRangeLook class implements the graphical user interface for range widgets.
 * The look class generates the required images on the correct Graphics on demand of the widget.
 */
public class HRangeLook implements HAdjustableLook
{
    class LookData
    {
        private RangeRectCalculator rangeCalc = new RangeRectCalculator();
    }

  /**
   * The range image width when in horizontal layout
   */
  private static final int PREFERRED_HORIZ_WIDTH = 200;
  /**
   * The range image height when in horizontal layout
   */
  private static final int PREFERRED_HORIZ_HEIGHT = 24;
  /**
   * The minimum range image width when in horizontal layout
   */
  private static final int MINIMUM_HORIZ_WIDTH = 200;
  /**
   * The minimum range image height when in horizontal layout
   */
  private static final int MINIMUM_HORIZ_HEIGHT = 24;
  /**
   * The range image height when in vertical layout
   */
  private static final int PREFERRED_VERT_HEIGHT = 120;
  /**
   * The range image width when in vertical layout
   */
  private static final int PREFERRED_VERT_WIDTH = 24;
  /**
   * The minimum range image height when in vertical layout
   */
  private static final int MINIMUM_VERT_HEIGHT = 120;
  /**
   * The minimum range image width when in vertical layout
   */
  private static final int MINIMUM_VERT_WIDTH = 24;
  /**
   * The insets for a non-focusable range widget
   */
  private static final Insets INSETS_STATIC = new Insets (0, 0, 0, 0);
  /**
   * The insets for a focusable range widget
   */
  private static final Insets INSETS_NAVIGABLE = new Insets (2, 2, 2, 2);

    //constants
  private static final Color DISABLED_BACKGROUND_COLOR = Color.gray;
  private static final Color DISABLED_FOREGROUND_COLOR = Color.lightGray;
  private static final Color DISABLED_FOCUS_COLOR = Color.gray;

    //HAdjustableLook implementation

    /**
     * Fill the HVisible's backgound.
     * 
     * @param g  The Graphics to draw on.
     * @param c  The HVisible that has the look.
     * @param state the current state of the HVisible
     */
    public void fillBackground (Graphics g, HVisible c, int state)
    {
        Dimension d = c.getSize ();
        boolean enabled = c.isEnabled ();

        if (c.getBackgroundMode () == HVisible.BACKGROUND_FILL)
        {
            g.setColor (c.getBackground ());
            g.fillRect (0, 0, d.width, d.height);

            Rectangle r = getBGRect (c);
            Color fillColor = enabled ? c.getBackground () : DISABLED_BACKGROUND_COLOR;
            g.setColor (fillColor.darker());
            g.fillRoundRect (r.x, r.y, r.width, r.height, 16, 16);
            g.setColor (fillColor.brighter());
            r.width -= 2;
            r.height -= 2;
            // r.x and r.y are not advanced, so the middle and inner rectangles share a top-left
            // corner and shrink only at the right and bottom. This leaves a 2-pixel darker band on
            // the top and left and a brighter band on the bottom and right. With insets of 2 on a
            // 200x24 component, the rectangles are (2,2,196,20), (4,4,194,18) and (4,4,192,16).
            g.fillRoundRect (r.x + 2, r.y + 2, r.width, r.height, 16, 16);
            g.setColor (fillColor);
            r.width -= 2;
            r.height -= 2;
            g.fillRoundRect (r.x + 2, r.y + 2, r.width, r.height, 16, 16);
        }

    }

    /**
     * Renders the border of the HVisible.
     * 
     * @param g  The Graphics to draw on.
     * @param c  The HVisible that has the look.
     * @param state the current state of the HVisible
     */
    public void renderBorders (Graphics g, HVisible c, int state)
    {
        Dimension d = c.getSize ();
        boolean enabled = c.isEnabled ();
     
        // focused state bit
        if ((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)
        {
            g.setColor (enabled ? c.getForeground () : DISABLED_FOCUS_COLOR);
            
            int arc_radius = 9;
            g.drawRoundRect(0, 0, d.width - 1, d.height - 1, arc_radius *2, arc_radius *2);
            g.drawRoundRect(1, 1, d.width - 1 - 2, d.height - 1 - 2, arc_radius *2, arc_radius *2);
        }
    }

    /**
     * Renders the range relater graphics of the HVisible.
     * 
     * @param g  The Graphics to draw on.
     * @param c  The HVisible that has the look.
     * @param state the current state of the HVisible
     */
    public void renderVisible (Graphics g, HVisible c, int state)
    {

        boolean enabled = c.isEnabled ();

        LookData ld = getLookData (c);
        // The range is drawn only if it is wider and taller than 1 pixel, so an empty range leaves
        // just the background.
        Rectangle r = ld.rangeCalc.getRangeRect ();

        g.setColor (enabled ? HToolkit.getSelectColor (c) : DISABLED_FOREGROUND_COLOR);

        if (r.height > 1 && r.width > 1)
        {
            int arc_radius = 7;
            g.fillRoundRect (r.x, r.y, r.width, r.height, arc_radius *2, arc_radius *2);
        }
    }

    private Rectangle calculateBarArea (HStaticRange c)
    {

        // Create a new rect (do not modify the original)
        Rectangle r = getBGRect (c);
        r.x += 2;
        r.y += 2;
        r.width -= 4;
        r.height -= 4;

        LookData ld = getLookData (c);
        // The calculator keeps this result, and renderVisible and hitTest read it back later. The
        // bar rectangle is therefore only as current as the last call to this method.
        r = ld.rangeCalc.calculate (c, r);

        // Compensate for possible non-zero slider deltas (behavior 0 = slider)
        if (c.getBehavior () == HStaticRange.SLIDER_BEHAVIOR)
        {
            switch (c.getOrientation ())
            {
                case HOrientable.ORIENT_LEFT_TO_RIGHT:
                    r.x -= 10;
                    // allow the bar to expand all the way to the far right
                    r.width += 10;
                    break;
                case HOrientable.ORIENT_RIGHT_TO_LEFT:
                    // Additional width to compensate for non-zero deltas
                    r.width += 10;
                    break;
                case HOrientable.ORIENT_TOP_TO_BOTTOM:
                    r.y -= 10;
                    // allow the bar to expand all the way to the top-most
                    r.height += 10;
                    break;
                case HOrientable.ORIENT_BOTTOM_TO_TOP:
                    // Additional height to compensate for non-zero deltas
                    r.height += 10;
                    break;
            }
        }

        r.y = Math.max (r.y, 0);
        r.x = Math.max (r.x, 0);
        return r;
    }

    private Rectangle getBGRect (HVisible c)
    {

        // getBounds returns a new Rectangle, so the caller may change the result freely. Only its
        // size is used; the origin is replaced by the insets.
        Rectangle r = c.getBounds ();
        Insets insets = getInsets (c);
        r.x = insets.left;
        r.y = insets.top;
        r.width -= insets.left + insets.right;
        r.height -= insets.top + insets.bottom;

        return r;
    }

    /**
     * Gets the insets for the parameter range widget.
     * 
     * @param c
     *            the range widget
     * @return the insets
     */
    public Insets getInsets (HVisible c)
    {
        Insets insets = INSETS_STATIC;

        // Only navigable widgets reserve 2 pixels on each side for the focus border.
        if (c instanceof HNavigable)
        {
            insets = INSETS_NAVIGABLE;
        }

        return insets;
    }

    private LookData getLookData (HVisible c)
    {
        LookData ld = null;

		// The HRangeLook Class object is the key under which each component stores its LookData.
        Object obj = c.getLookData(HRangeLook.class);
		// The first call for a component creates its LookData and stores it, so later calls return
		// the same calculator and the rectangles it last computed.
		if (obj == null) {
			ld = this.new LookData();
			c.setLookData(HRangeLook.class, ld);
		} else {
			ld = (LookData) obj;
		}
        return ld;
    }

    /**
     * Gets the maximum size of the image the look can create.
     * 
     * @param c
     *            the HRange
     * @return the maximum size
     */
    public Dimension getMaximumSize (HVisible c)
    {
        // 32767 in each direction, so the look sets no practical upper limit.
        return new Dimension (Short.MAX_VALUE, Short.MAX_VALUE);
    }

    /**
     * Gets the minimum size of the image the look can create.
     * 
     * @param c
     *            the HRange
     * @return the minimum size
     */
    public Dimension getMinimumSize (HVisible c)
    {
        // getSize returns a new Dimension, so changing d does not resize the component.
        Dimension d = c.getSize ();
        Dimension dflt = c.getDefaultSize ();

        if (!HVisible.NO_DEFAULT_SIZE.equals (dflt))
        {
            // use the default size plus the insets
            Insets insets = getInsets (c);
            d.setSize (dflt);
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom;
        }
        else if (c instanceof HOrientable)
        {
            switch (((HOrientable)c).getOrientation ())
            {

                case HOrientable.ORIENT_LEFT_TO_RIGHT:
                case HOrientable.ORIENT_RIGHT_TO_LEFT:
                    d.width = MINIMUM_HORIZ_WIDTH;
                    d.height = MINIMUM_HORIZ_HEIGHT;
                    break;
                case HOrientable.ORIENT_TOP_TO_BOTTOM:
                case HOrientable.ORIENT_BOTTOM_TO_TOP:
                    d.width = MINIMUM_VERT_WIDTH;
                    d.height = MINIMUM_VERT_HEIGHT;
                    break;
            }
        }

        return d;
    }

    /**
     * Gets the preferred size of the image the look can create.
     * 
     * @param c
     *            the HRange
     * @return the preferred size
     */
    public Dimension getPreferredSize (HVisible c)
    {
        Dimension d = c.getSize ();
        Insets insets = getInsets (c);
        Dimension dflt = c.getDefaultSize ();

        if (!HVisible.NO_DEFAULT_SIZE.equals (dflt))
        {
            // use the default size plus the insets
            d.setSize (dflt);
            d.width += insets.left + insets.right;
            d.height += insets.top + insets.bottom;
        }
        else if (c instanceof HOrientable && (c.getSize().width == 0 || c.getSize().height == 0))
        {
            switch (((HOrientable)c).getOrientation ())
            {

                case HOrientable.ORIENT_LEFT_TO_RIGHT:
                case HOrientable.ORIENT_RIGHT_TO_LEFT:
                    d.width = PREFERRED_HORIZ_WIDTH;
                    d.height = PREFERRED_HORIZ_HEIGHT;
                    break;
                case HOrientable.ORIENT_TOP_TO_BOTTOM:
                case HOrientable.ORIENT_BOTTOM_TO_TOP:
                    d.width = PREFERRED_VERT_WIDTH;
                    d.height = PREFERRED_VERT_HEIGHT;
                    break;
            }
        }
        else
        {
        	// deliver the size set on the component itself
        	d.width = c.getSize().width;
        	d.height = c.getSize().height;
        }

        return d;
    }

    /**
     * Convert point coordinates to value using Range look data.
     * 
     * @param c
     *            The HRange.
     * @param p
     *            The point.
     * @return the value
     */
    public Integer getValue (HOrientable c, Point p)
    {
        Integer value = null;
        int intValue = -1;

        LookData ld = getLookData ((HVisible) c);

        Rectangle r = ld.rangeCalc.getBackgroundRect ();

        // check if the point is inside the range
        if (p.x >= r.x && p.y >= r.y && p.x <= r.x + r.width && p.y <= r.y + r.height)
        {
            int minValue = ((HStaticRange)c).getMinValue ();
            int maxValue = ((HStaticRange)c).getMaxValue ();

            switch (c.getOrientation ())
            {
                case HOrientable.ORIENT_LEFT_TO_RIGHT:
                    // The point's share of the span max - min, which the minimum is added to
                    // below. For example, with r.x = 2, r.width = 200, range 10..110 and
                    // p.x = 102, the share is 100 * 100 / 200 = 50 and the value 60. A zero
                    // r.width throws ArithmeticException.
                    intValue = ((p.x - r.x) * (maxValue - minValue) / r.width);
                    break;
                case HOrientable.ORIENT_RIGHT_TO_LEFT:
                    intValue = (((r.x + r.width) - p.x) * (maxValue - minValue) / r.width);
                    break;
                case HOrientable.ORIENT_TOP_TO_BOTTOM:
                    intValue = ((p.y - r.y) * (maxValue - minValue) / r.height);
                    break;
                case HOrientable.ORIENT_BOTTOM_TO_TOP:
                    intValue = (((r.y + r.height) - p.y) * (maxValue - minValue) / r.height);
                    break;
            }
        }
        // Only a point inside the background rectangle sets intValue, so a point outside it
        // returns null. A computed 0 is still returned, as the minimum.
        if (intValue > -1)
        {
            value = new Integer (intValue + ((HStaticRange)c).getMinValue ());
        }
        return value;
    }

    /**
     * Hit test method.
     * 
     * @param c
     *            The HRange.
     * @param p
     *            The point.
     * @return the hit position marker
     */
    public int hitTest (HOrientable c, Point p)
    {
        int position = ADJUST_NONE;

        LookData ld = getLookData ((HVisible) c);

        Rectangle r = ld.rangeCalc.getBackgroundRect ();

        // check if the point is inside the range
        if (p.x >= r.x && p.y >= r.y && p.x <= r.x + r.width && p.y <= r.y + r.height)
        {
            Rectangle ribbonRect = ld.rangeCalc.getRangeRect ();

            if (ribbonRect.contains (p))
            {
                position = ADJUST_THUMB;
            }
            else
            {
                switch (c.getOrientation ())
                {
                    case HOrientable.ORIENT_LEFT_TO_RIGHT:
                        if (p.x < ribbonRect.x)
                        {
                            position = ADJUST_PAGE_LESS;
                        }
                        else if (p.x > ribbonRect.x + ribbonRect.width)
                        {
                            position = ADJUST_PAGE_MORE;
                        }
                        break;
                    case HOrientable.ORIENT_RIGHT_TO_LEFT:
                        if (p.x < ribbonRect.x)
                        {
                            position = ADJUST_PAGE_MORE;
                        }
                        else if (p.x > ribbonRect.x + ribbonRect.width)
                        {
                            position = ADJUST_PAGE_LESS;
                        }
                        break;
                    case HOrientable.ORIENT_TOP_TO_BOTTOM:
                        if (p.y < ribbonRect.y)
                        {
                            position = ADJUST_PAGE_LESS;
                        }
                        else if (p.y > ribbonRect.y + ribbonRect.height)
                        {
                            position = ADJUST_PAGE_MORE;
                        }
                        break;
                    case HOrientable.ORIENT_BOTTOM_TO_TOP:
                        if (p.y < ribbonRect.y)
                        {
                            position = ADJUST_PAGE_MORE;
                        }
                        else if (p.y > ribbonRect.y + ribbonRect.height)
                        {
                            position = ADJUST_PAGE_LESS;
                        }
                        break;
                }
            }
        }
        return position;
    }

    /**
     * Ask if there is oppacity.
     * 
     * @param c
     *            The HVisible that has the look.
     * @return true if the conatiner is oppaque
     */
    public boolean isOpaque (HVisible c)
    {
        boolean opaque = false;

        if (c.getBackgroundMode () == HVisible.BACKGROUND_FILL)
        {
            // The background is filled
            Color bg = c.getBackground ();
            // Check if the fill color is opaque
            if (bg != null && bg.getAlpha () == 255)
            {
                opaque = true;
            }
        }
        return opaque;
    }

    /**
     * Shows the look of the Visible
     * 
     * @param g
     *            the Graphics
     * @param c
     *            the Visible
     * @param state
     *            the state of the Visible
     */
    public void showLook (Graphics g, HVisible c, int state)
    {
        // The order matters because later layers paint over earlier ones: background, then focus
        // border, then range. A null graphics or visible draws nothing.
        if (c != null && g != null)
        {
            fillBackground (g, c, state);
            renderBorders (g, c, state);
            renderVisible (g, c, state);
        }
        else
        {
            System.out.println ("HRangeLook.showLook; error. Bad visible or g!");
        }
    }

    /**
     * Invalidates the look and causes a re-render
     * 
     * @param c
     *            the Visible
     * @param hcda
     *            the change datas
     */
    public void widgetChanged (HVisible c, HChangeData[] hcda)
    {

        // A null hint array is treated as an unknown change and repaints the whole component.
        if (hcda != null)
        {
            for (int i = 0; i < hcda.length; i++)
            {
                switch (hcda[i].hint)
                {
                    case HVisible.STATE_CHANGE:
                        c.repaint ();
                        break;
                    case HVisible.ADJUSTMENT_VALUE_CHANGE:
                        /*
                         * Only the 'Range' needs to re-render.
                         */
                        Rectangle area = calculateBarArea ((HStaticRange)c);
                        c.repaint (area.x, area.y, area.width, area.height);
                        break;
                    default:
                        /*
                         * Something else than just the 'Range' changed, i.e. the surrounding area may have changed.
                         */
                        calculateBarArea ((HStaticRange)c);
                        c.repaint ();
                        break;
                }
            }
        }
        else
        {
            c.repaint ();
        }
    }

    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
