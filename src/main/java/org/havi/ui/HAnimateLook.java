/*
 * Paints an animation component: a background fill, a double rounded focus border and the current
 * frame of the animation. showLook runs fillBackground, renderBorders and renderVisible in that
 * order, so each later layer paints over the earlier ones. Both painting methods find the frame
 * with getCurrentImage, which falls back through states until it reaches the normal state, and
 * place it with HToolkit inside the area left by getInsets. The size methods combine the content
 * sizes reported by HToolkit, the default size, the current size and the insets, choosing among
 * them by resize mode. widgetChanged decides from change hints whether the component needs a
 * repaint.
 */
package org.havi.ui;

import com.philips.bluray.logger.Log;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

public class HAnimateLook implements HExtendedLook {

    /**
     * getInsets returns these shared instances itself, so a caller that changes the returned
     * Insets changes them for every component using this look.
     */
    private static final Insets STANDARD_INSETS = new Insets(0, 0, 0, 0);
    private static final Insets NAVIGABLE_INSETS = new Insets(2, 2, 2, 2);
    
    private static final int MINIMUM_WIDTH = 10;
    private static final int MINIMUM_HEIGHT = 10;

    /**
     * Instance field taken from the runtime class, so a subclass logs under its own class name.
     */
    private final String ENTNAME = getClass().getName();

    private static final int INNER_BORDER_PIXEL_OFFSET = 1;
    /**
     * Arc width and height of the outer rounded rectangle; INNER_BORDER_CORNER is the arc of the
     * inner one.
     */
    private static final int OUTER_BORDER_CORNER = 9;
    private static final int INNER_BORDER_CORNER = 4;

    public void fillBackground(Graphics g, HVisible c, int state) {
        // Any one of the three conditions skips painting and logs the same message, including a
        // valid component whose background mode is not BACKGROUND_FILL.
        if (c == null || g == null || c.getBackgroundMode() != HVisible.BACKGROUND_FILL) {
            Log.error(ENTNAME, "HAnimateLook.fillBackground; error. Bad HVisible or Graphics object!");
        }
        else {
            g.setColor(c.getBackground());
            Dimension availableSize = c.getSize();
            // Fills from the origin across the whole component size, ignoring insets.
            g.fillRect(0, 0, availableSize.width, availableSize.height);
        }
    }
    
    public void renderBorders(Graphics g, HVisible c, int state) {
        if (c == null || g == null) {
            Log.error(ENTNAME, "HAnimateLook.renderBorders; error. Bad HVisible or Graphics object!");
        }
        else {
            Dimension d = c.getSize();
            Insets borderInsets = getInsets(c);
            // The cast requires the component to be an HStaticAnimation; the frame is looked up
            // before the focus check even though only focused painting uses it.
            Image image = getCurrentImage((HStaticAnimation)c, state);

            // Draw border only if HVisible has focus and navigable insets.
            if ((HState.FOCUSED_STATE_BIT & state) == HState.FOCUSED_STATE_BIT) {
                if (c.isEnabled()) {
                    g.setColor(Color.black);
                }
                else {
                    g.setColor(Color.gray);
                }
                
                // Get content rectangle if we have a image.
                Rectangle rectangle = null;
                if (image != null) {
                    rectangle = getBorderRect(c, image);
                }
                else {
                    // With no frame the border surrounds the whole component; width minus one is
                    // used because drawRoundRect outlines width plus one pixels, so this keeps the
                    // right and bottom edges inside the component.
                    rectangle = new Rectangle(0, 0, d.width - 1, d.height - 1);
                }
                
                // Only components with at least the navigable insets get a border, which in
                // practice means borders enabled on an HNavigable, since the 2-pixel gap is needed
                // to hold both outlines.
                if (borderInsets.top >= NAVIGABLE_INSETS.top
                        && borderInsets.left >= NAVIGABLE_INSETS.left
                        && borderInsets.bottom >= NAVIGABLE_INSETS.bottom
                        && borderInsets.right >= NAVIGABLE_INSETS.right) {
                    g.drawRoundRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height,
                            OUTER_BORDER_CORNER, OUTER_BORDER_CORNER);
                    // Inner outline is shrunk by one pixel per side; for a border rectangle
                    // (8,3,43,23) it becomes (9,4,41,21).
                    g.drawRoundRect(rectangle.x + INNER_BORDER_PIXEL_OFFSET,
                            rectangle.y + INNER_BORDER_PIXEL_OFFSET,
                            rectangle.width - 2 * INNER_BORDER_PIXEL_OFFSET,
                            rectangle.height - 2 * INNER_BORDER_PIXEL_OFFSET,
                            INNER_BORDER_CORNER, INNER_BORDER_CORNER);
                }
            }
        }
    }

    public void renderVisible(Graphics g, HVisible c, int state) {
        if (c == null || g == null) {
            Log.error(ENTNAME, "HAnimateLook.renderVisible; error. Bad HVisible or Graphics object!");
        }
        else {
            Image image = getCurrentImage((HStaticAnimation) c, state);

            if (image != null) {
                // Get content rectangle (only if we have a image).
                Rectangle rectangle = getImageRect(c, image);
                // With RESIZE_NONE the source and destination rectangles are the same size, so the
                // frame is cropped to the placed rectangle rather than scaled; other modes scale
                // the whole frame into it.
                if (c.getResizeMode() == HVisible.RESIZE_NONE) {
                    g.drawImage(image, rectangle.x, rectangle.y,
                        rectangle.width + rectangle.x, rectangle.height + rectangle.y,
                        0, 0, rectangle.width, rectangle.height, c);
                }
                else {
                    g.drawImage(image, rectangle.x, rectangle.y,
                            rectangle.width, rectangle.height, c);
                }
            }
        }
    }

    public void showLook(Graphics g, HVisible c, int state) {
        fillBackground(g, c, state);
        renderBorders(g, c, state);
        renderVisible(g, c, state);
    }

    public void widgetChanged(HVisible c, HChangeData[] changes) {

        // If no HChangeData passed a repaint is needed.
        if (changes != null) {
            for (int i = 0; i < changes.length; i++) {
                // Hints not handled here cause no repaint.
                switch (changes[i].hint) {
                case HVisible.ANIMATE_CONTENT_CHANGE:
                    // Repaint only when the changed content belongs to the current state.
                    Object[] source = (Object[]) changes[i].data;
                    if ( ( (Integer) source[0]).intValue() == c.getInteractionState()) {
                        c.repaint();
                    }
                    break;
                case HVisible.STATE_CHANGE:
                    c.repaint();
                    break;
                case 20:
                    c.repaint();
                    break;
                case 22:
                    c.repaint();
                    break;
                case 24:
                    c.repaint();
                    break;
                }
            }
        }
        else {
            // A null change array is treated as an unknown change and always repaints.
            c.repaint();
        }
    }

    public Dimension getMinimumSize(HVisible c) {
        Insets borderInsets = getInsets(c);
        Dimension s = new Dimension(0, 0);
        // Width of Integer.MAX_VALUE serves as the marker that no resizable content size was
        // fetched.
        Dimension contentSize = new Dimension(Integer.MAX_VALUE,
                Integer.MAX_VALUE);
        Dimension contentSourceSize = new Dimension(0, 0);

        // Try first with minimum (small) picture.
        if (c.getResizeMode() != HVisible.RESIZE_NONE) {
            // In a resize mode the smallest content size is used, since content can be scaled up;
            // with RESIZE_NONE the largest is used, since content is drawn unscaled.
            contentSize = HToolkit.getMaxMinAnimateContentSize(c, false);
        }
        // Try alternate with maximum (large) picture size.
        else {
            contentSourceSize = HToolkit.getMaxMinAnimateContentSize(c, true);
        }

        if (contentSize.width != Integer.MAX_VALUE
                && contentSize.height != Integer.MIN_VALUE) {
            // Example: a 20x10 content size with navigable insets of 2 on each side gives a
            // minimum of 24x14.
            s.width = contentSize.width + borderInsets.left + borderInsets.right;

            s.height = contentSize.height + borderInsets.top
                    + borderInsets.bottom;
        }
        else if (contentSourceSize.width != 0 && contentSourceSize.height != 0) {
            s.width = contentSourceSize.width + borderInsets.left
                    + borderInsets.right;

            s.height = contentSourceSize.height + borderInsets.top
                    + borderInsets.bottom;
        }
        else {
            // Use default size if available, else the standard MINIMUM sizes.
            Dimension size = c.getDefaultSize();
            if (!HVisible.NO_DEFAULT_SIZE.equals(size)) {
                s.width = size.width + borderInsets.left + borderInsets.right;
                s.height = size.height + borderInsets.top + borderInsets.bottom;
            }
            else {
                // With no content size and no default size, a navigable bordered component gets
                // 10+2+2, i.e. 14x14.
                s.width = MINIMUM_WIDTH + borderInsets.left + borderInsets.right;
                s.height = MINIMUM_HEIGHT + borderInsets.top + borderInsets.bottom;
            }
        }
        return s;
    }

    public Dimension getPreferredSize(HVisible c) {
        Insets borderInsets = getInsets(c);
        Dimension s = new Dimension(0, 0);
        Dimension size = c.getDefaultSize();
        Dimension containerSize = c.getSize();

        // Preferred use default size.
        if (!HVisible.NO_DEFAULT_SIZE.equals(size)) {
            s.width = size.width + borderInsets.left + borderInsets.right;
            s.height = size.height + borderInsets.top + borderInsets.bottom;
        }
        // If resize mode not 'none' and not zero up-scale to final size.
        else if (c.getResizeMode() != HVisible.RESIZE_NONE && containerSize.width != 0
                && containerSize.height != 0) {
            // Returns the current size as is, with no insets added, since in a resize mode the
            // content is scaled to fill whatever size the component already has.
            s = containerSize;
        }
        // Use maximum (large) picture size as alternative.
        else {
            Dimension alternateSize = HToolkit.getMaxMinAnimateContentSize(c, true);
            if (alternateSize.width != 0 && alternateSize.height != 0) {
                s.width = alternateSize.width + borderInsets.left + borderInsets.right;
                s.height = alternateSize.height + borderInsets.top + borderInsets.bottom;
            }
            else {
                // Last resort when there is neither a default nor a content size: the current
                // size, which may be 0x0 for a component not yet laid out.
                s = containerSize;
            }
        }

        return s;

    }

    public Dimension getMaximumSize(HVisible c) {
        Insets borderInsets = getInsets(c);
        Dimension s = new Dimension(0, 0);

        // if mode none is not set we support down scaling. size always fills
        // resize bounds.
        if (c.getResizeMode() != HVisible.RESIZE_NONE) {
            // In a resize mode the maximum is the current size, without insets added.
            s = c.getSize();
        }
        // Use maximum (large) picture size as alternative.
        else {
            Dimension maxSize = HToolkit.getMaxMinAnimateContentSize(c, true);

            if (maxSize.width != 0 && maxSize.height != 0) {
                s.width = maxSize.width + borderInsets.left + borderInsets.right;
                s.height = maxSize.height + borderInsets.top + borderInsets.bottom;
            }
            else {
                // No content size known, allow the largest size.
                s.width = Short.MAX_VALUE;
                s.height = Short.MAX_VALUE;
            }
        }
        return s;
    }

    public boolean isOpaque(HVisible c) {
        // Return true if background mode is enabled and alpha is opaque.
        boolean isOpaque = false;
        if (c.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
            Color color = c.getBackground();
            // A null background or any alpha below 255 makes the component report itself as not
            // opaque.
            if (color != null && color.getAlpha() == 255) {
                isOpaque = true;
            }
        }
        return isOpaque;
    }

    public Insets getInsets(HVisible c) {
        Insets borderInsets = null;
        if (c.getBordersEnabled()) {
            // Make border outside, inner border 1 pixel inside
            // if we have a HNavigable component. StandardInsets for other components.
            borderInsets = STANDARD_INSETS;
            if (c instanceof HNavigable) {
                borderInsets = NAVIGABLE_INSETS;
            }
        }
        else {
            // Disabled borders get a fresh zero Insets rather than the shared STANDARD_INSETS
            // instance.
            borderInsets = new Insets(0, 0, 0, 0);
        }
        return borderInsets;
    }

    /**
     * Gets the current image of the animation, when it is missing we look for a fall back image.
     */
    private Image getCurrentImage(HStaticAnimation c, int state) {
        Image image = null;
        Image[] images = null;
        // The same frame position is used for every state tried, so a state whose array is shorter
        // than the position counts as having no frame.
        int imageIndex = c.getPosition();
        int index = state;

            // fall back
            while (image == null) {
                // An out-of-range position or a null array entry leaves image null, and the loop
                // moves on to the fallback state.
                try {
                    images = c.getAnimateContent(index);
                    if (images != null) {
                        image = images[imageIndex];
                    }
                }
                catch (ArrayIndexOutOfBoundsException e) {
                    image = null;
                }

                // The normal state is the last one tried; if it has no frame either, null is
                // returned and callers draw nothing or an image-less border.
                if (index == HState.NORMAL_STATE) {
                    break;
                }
                index = HToolkit.getFallBackState(index);
            }

        return image;
    }

    /**
     * Gets the display area the animated image can fit in, in other words the available rendering area.
     */
    private Rectangle getAvailableArea(HVisible c) {
        Insets insets = getInsets(c);
        Dimension size = c.getSize();
        // Example: a 100x50 navigable component with borders enabled gives the rectangle
        // (2,2,96,46).
        return new Rectangle(insets.left, insets.top, size.width - insets.right - insets.left, size.height
                - insets.bottom - insets.top);
    }

    /**
     * Gets the rectangle of the focus border, drawn around the image.
     */
    private Rectangle getBorderRect(HVisible c, Image image) {
        Rectangle availAreaRect = getAvailableArea(c);
        Dimension d = c.getSize();
        Rectangle imageRect = HToolkit.getImagePositionRectangle(new Dimension(image.getWidth(c), image.getHeight(c)),
                availAreaRect, c.getHorizontalAlignment(), c.getVerticalAlignment(), c.getResizeMode());

        // The image rectangle is grown by 2 pixels on the top and left and by 3 in size, then
        // clamped to the component; for image rect (10,5,40,20) in a 100x50 component this gives
        // (8,3,43,23).
        return new Rectangle(Math.max(imageRect.x - 2, 0),
                Math.max(imageRect.y - 2, 0),
                Math.min(imageRect.width + 3, d.width - 1),
                Math.min(imageRect.height + 3, d.height - 1));
    }

    /**
     * Same placement as getBorderRect without the enlargement, so the drawn frame and its focus
     * border stay aligned.
     */
    private Rectangle getImageRect(HVisible c, Image image) {
        Rectangle availAreaRect = getAvailableArea(c);
        return HToolkit.getImagePositionRectangle(new Dimension(image.getWidth(c), image.getHeight(c)),
                availAreaRect, c.getHorizontalAlignment(), c.getVerticalAlignment(), c.getResizeMode());
    }

    /**
     * Final so subclasses cannot override it; it delegates to Object.clone, which copies this look
     * only if the class is Cloneable.
     */
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
