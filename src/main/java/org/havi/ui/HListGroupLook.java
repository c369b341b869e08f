package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * HListGroupLook is the implementation of the visuals for the
 * HListGroup-style.
 */
public class HListGroupLook implements HAdjustableLook {
    /**
     * The inset that is used to compensate for the border
     * around the radio button or check box and the text.
     */
    private static final int ICON_3D_BORDER = 2;

    /**
     * The inset that is used to compensate for the border
     * around the radio button or check box and the text.
     */
    private static final int FOCUS_BORDER_SPACING = 2;

    /**
     * The inset that is used to compensate for the padding.
     */
    private static final int CONTENT_PADDING = 4;

    /**
     * The size used by a checkbox or radio button.
     */
    private static final Dimension ICON_SIZE = new Dimension(18, 18);

    /**
     * The width that is used for vertical list group elements if
     * nothing else is set to be the size.
     */
    private static final int DEFAULT_VERTICAL_WIDTH = 140;

    /**
     * The width that is used for horizontal list group elements if
     * nothing else is set to be the size.
     */
    private static final int DEFAULT_HORIZONTAL_WIDTH = 100;

    /**
     * The minimum values for the preferred width of a list group element when
     * displaying it in a vertical ListGroup.
     */
    private static final int MINIMUM_VERTICAL_WIDTH = 100;

    /**
     * The minimum values for the preferred height of a list group element when
     * displaying it in a vertical ListGroup. This is the height which would
     * allow the element to display at least the text label in addition to the
     * selection bullet.
     */
    private static final int MINIMUM_VERTICAL_HEIGHT = ICON_SIZE.height * 2
            + CONTENT_PADDING;

    /**
     * The minimum values for the preferred width of a list group element when
     * displaying it in a horizontal ListGroup.
     */
    private static final int MINIMUM_HORIZONTAL_WIDTH = 70;

    /**
     * The minimum values for the preferred height of a list group element when
     * displaying it in a horizontal ListGroup. This is the height which would
     * allow the element to display at least the text label in addition to the
     * selection bullet.
     */
    private static final int MINIMUM_HORIZONTAL_HEIGHT = 30;

    /**
     * The insets used for the list elements.
     */
    private static final Insets ELEMENT_INSETS = new Insets(5, 5, 5, 5);

    /**
     * The insets for the vertical style list group.
     */
    private static final Insets VERTICAL_LIST_INSETS = new Insets(6, 6, 6, 6);

    /**
     * The insets for the horizontal style list group.
     */
    private static final Insets HORIZONTAL_LIST_INSETS = new Insets(2, 2, 2, 2);

    /**
     * Called to fill the background of the visible.
     *
     * @param g The Graphics object to paint to.
     * @param c The HVisible which is going to be rendered.
     * @param flags Possible flags.
     */
    public void fillBackground(Graphics g, HVisible c, int flags) {

        // Only painted in the background fill mode.
        if (c.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
            // The plain rectangle fill covers the corners the rounded layers leave open.
            g.setColor(c.getBackground());
            Dimension size = c.getSize();
            g.fillRect(0, 0, size.width, size.height);
            drawBackground(g, c);
        }
    }

    /**
     * Called to render the border of the visible.
     *
     * @param g The Graphics object to paint to.
     * @param c The HVisible to paint.
     * @param flags Flags.
     */
    public void renderBorders(Graphics g, HVisible c, int flags) {
    }

    /**
     * Called to render the component.
     *
     * @param g The Graphics object to paint to.
     * @param c The HVisible to paint.
     * @param flags Flags.
     */
    public void renderVisible(Graphics g, HVisible c, int flags) {

        // The cast throws ClassCastException for any other visible. Orientations outside 0 to 3
        // draw nothing.
        HListGroup group = (HListGroup) c;
        switch (group.getOrientation()) {
        case HOrientable.ORIENT_LEFT_TO_RIGHT:
        case HOrientable.ORIENT_RIGHT_TO_LEFT:
            drawHorizontalListGroup(c, g);
            break;
        case HOrientable.ORIENT_TOP_TO_BOTTOM:
        case HOrientable.ORIENT_BOTTOM_TO_TOP:
            drawVerticalListGroup(c, g);
            break;
        default:
        }
    }

    private void drawBackground(Graphics g, HVisible c) {
        if (g != null) {
            Color backgroundColor = c.getBackground();
            Dimension size = c.getSize();

            // Three stacked rounded rectangles give a raised edge. Example for 100x50: brighter at
            // 0,0,100,50; darker at 2,2,98,48; base at 2,2,96,46. That leaves a 2-pixel bright
            // band top and left and a 2-pixel dark band bottom and right.
            g.setColor(backgroundColor.brighter());
            g.fillRoundRect(0, 0, size.width, size.height, 10, 10);
            g.setColor(backgroundColor.darker());
            g.fillRoundRect(FOCUS_BORDER_SPACING, FOCUS_BORDER_SPACING, size.width
                    - FOCUS_BORDER_SPACING, size.height - FOCUS_BORDER_SPACING, 10, 10);

            g.setColor(backgroundColor);
            g.fillRoundRect(FOCUS_BORDER_SPACING, FOCUS_BORDER_SPACING, size.width
                    - CONTENT_PADDING, size.height - CONTENT_PADDING, 10, 10);
        }
    }

    private void drawCheckBox(Graphics g, int rectWidth, int itemHeight, int itemOffset,
            HListGroup group, int curIndex) {

        // Centres the icon vertically. Example: itemHeight 40 and icon height 18 give an offset of
        // 11 below itemOffset.
        int boxYOffset = itemOffset + (itemHeight - ICON_SIZE.height) / 2;

        // Draw the focus of the check box.
        g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
        // rectWidth is used as the x position. This layer is shifted 2 pixels right and down, so
        // it shows as a 2-pixel edge below and right of the 16x16 box drawn next.
        g.fillRoundRect(rectWidth + FOCUS_BORDER_SPACING, boxYOffset + FOCUS_BORDER_SPACING,
                ICON_SIZE.width - FOCUS_BORDER_SPACING, ICON_SIZE.height - FOCUS_BORDER_SPACING,
                5, 5);

        // Draw the check box itself.
        g.setColor(group.isItemSelected(curIndex) ? HToolkit.getSelectColor(group) : group
                .getBackground());
        // Painted after the offset layer so it covers all of that layer except the bottom and
        // right edge.
        g.fillRoundRect(rectWidth, boxYOffset, ICON_SIZE.width - FOCUS_BORDER_SPACING,
                ICON_SIZE.height - FOCUS_BORDER_SPACING, 5, 5);

        // Draw a line around the check box on the group element
        g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
        g.drawRoundRect(rectWidth, boxYOffset, ICON_SIZE.width - FOCUS_BORDER_SPACING,
                ICON_SIZE.height - FOCUS_BORDER_SPACING, 5, 5);
    }

    private void drawHorizontalListGroup(HVisible vis, Graphics g) {

        HListGroup group = (HListGroup) vis;
        HListElement[] elements = group.getListContent();
        int totalElements = group.getNumItems();
        Dimension size = vis.getSize();
        // getInsets also hands the insets to the helper, and it runs here before the element sizes
        // are read from the helper.
        Insets insets = getInsets(group);
        HListGroupData ldata = getLookData(vis);
        int itemWidth = ldata.helper.getElementWidth(group);
        int itemHeight = ldata.helper.getElementHeight(group);
        int numVisibleElements = getNumVisible(vis);
        int scrollPos = group.getScrollPosition();

        // Draw the visible elements of the list group.
        for (int i = 0; i < numVisibleElements; i++) {
            // Slot i shows item scrollPos + i; the break leaves trailing slots empty when the list
            // ends early.
            int index = i + scrollPos;
            // If we are in the middle of the scrollList we must
            // make sure that we draw all elements
            // that should be drawn. If there not enough elements
            // we must make sure that we do not go out of bounds.
            if (index >= totalElements) {
                break;
            }

            int focusRectX;
            // Find the pixel offset where the item should be drawn.
            int elementOffset = insets.left;
            int contentOffset = insets.top;
            if (group.getOrientation() == HOrientable.ORIENT_LEFT_TO_RIGHT) {
                focusRectX = elementOffset + i * itemWidth;
            } else {
                // Right-to-left slots are placed from the right inset. Example: width 400,
                // insets.right 2, itemWidth 100, i = 1 gives x = 198.
                focusRectX = size.width - insets.right - itemWidth - i * itemWidth;

            }

            // Draw the focus border around the current element
            if (group.isSelected() && group.getCurrentItem() == elements[index]) {
                int elemWidth = itemWidth;
                int elemHeight = itemHeight;

                // Do the focus drawing.
                g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
                // drawRoundRect covers width + 1 pixels, so the -1 keeps the outline inside the
                // element. The second, smaller outline makes it 2 pixels thick.
                g.drawRoundRect(focusRectX, contentOffset, elemWidth - 1, elemHeight - 1, 10, 10);

                // Make the border thicker.
                g.drawRoundRect(focusRectX + 1, contentOffset + 1, elemWidth - 1 - 2, elemHeight - 1 - 2, 10, 10);
            }

            // Draw the background for selected elements
            if (group.isItemSelected(index)) {
                int elemWidth = itemWidth;
                int elemHeight = itemHeight;

                // Reduce the size to allow for a border
                elemWidth = elemWidth - 2 * FOCUS_BORDER_SPACING;
                elemHeight = elemHeight - 2 * FOCUS_BORDER_SPACING;

                g.setColor(HToolkit.getSelectColor(vis));
                g.fillRoundRect(focusRectX + FOCUS_BORDER_SPACING, contentOffset
                        + FOCUS_BORDER_SPACING, elemWidth, elemHeight, 10, 10);
            }

            // Draw the text and the image on top of the other graphics.
            g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
            // Drawn last so the label and image stay on top of the focus and selection graphics.
            ldata.helper.drawLabelAndImage(group, index, g, focusRectX, contentOffset);

        }
        // If no items are visible, draw a border around the whole area
        // instead.
        if ((numVisibleElements == 0) && group.isSelected()) {
            int elemWidth = size.width;
            int elemHeight = size.height;

            g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
            g.fillRoundRect(0, 0, elemWidth, elemHeight, 10, 10);
            g.setColor(group.getBackground());
            elemHeight = elemHeight - 2 * FOCUS_BORDER_SPACING;
            elemWidth = elemWidth - 2 * FOCUS_BORDER_SPACING;
            g.fillRoundRect(FOCUS_BORDER_SPACING, FOCUS_BORDER_SPACING, elemWidth, elemHeight, 10,
                    10);
        }
    }

    private void drawRadioButton(Graphics g, int rectWidth, int itemHeight, int itemOffset,
            HListGroup group, int curIndex) {

        int buttonYOffset = itemOffset + (itemHeight - ICON_SIZE.height) / 2;

        // Draw the focus of the radio button.
        g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
        g.fillOval(rectWidth + FOCUS_BORDER_SPACING, buttonYOffset + FOCUS_BORDER_SPACING,
                ICON_SIZE.width - FOCUS_BORDER_SPACING, ICON_SIZE.height - FOCUS_BORDER_SPACING);

        // Draw the radio button itself.
        g.setColor(group.isItemSelected(curIndex) ? HToolkit.getSelectColor(group) : group
                .getBackground());
        g.fillOval(rectWidth, buttonYOffset, ICON_SIZE.width - FOCUS_BORDER_SPACING,
                ICON_SIZE.height - FOCUS_BORDER_SPACING);

        // Draw a line around the radio button on the group element
        g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
        g.drawOval(rectWidth, buttonYOffset, ICON_SIZE.width - FOCUS_BORDER_SPACING,
                ICON_SIZE.height - FOCUS_BORDER_SPACING);
    }

    private void drawVerticalListGroup(HVisible vis, Graphics g) {

        HListGroup group = (HListGroup) vis;
        HListElement[] elements = group.getListContent();
        int totalElements = group.getNumItems();
        Dimension size = vis.getSize();
        Insets insets = getInsets(group);
        HListGroupData ldata = getLookData(vis);
        int itemWidth = ldata.helper.getElementWidth(group);
        int itemHeight = ldata.helper.getElementHeight(group);
        int numVisibleElements = getNumVisible(vis);
        int scrollPos = group.getScrollPosition();

        // First draw the visible elements of the list group.
        for (int i = 0; i < numVisibleElements; i++) {
            int index = i + scrollPos;
            // If we are in the middle of the scrollList we must
            // make sure that we draw all elements
            // that should be drawn. If there not enough elements
            // we must make sure that we do not go out of bounds.
            if (index >= totalElements) {
                break;
            }

            int contentOffsetY;
            // Find the pixel offset where the item should be drawn.
            int elementOffset = insets.top;
            int elementOffsetX = insets.left;
            // The check box or radio button sits at the helper's offset from the left inset.
            int contentOffsetX = elementOffsetX + ldata.helper.getCheckBoxOffset(group);
            if (group.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM) {
                contentOffsetY = elementOffset + i * itemHeight;
            } else {
                // Bottom-to-top slots are stacked upward from the bottom inset.
                contentOffsetY = size.height - insets.bottom - itemHeight - i * itemHeight;
            }

            // Draw the focus rectangle around the current element
            if ((group.getCurrentItem()) == elements[index] && group.isSelected()) {
                int elemWidth = itemWidth;
                int elemHeight = itemHeight;

                // Draw a rounded rectangle
                g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
                // The vertical focus ring is a filled shape covered by an inset background fill.
                // It must be painted before the label and icon, or it would hide them.
                g.fillRoundRect(elementOffsetX, contentOffsetY, elemWidth, elemHeight, 10, 10);

                elemWidth = elemWidth - 2 * FOCUS_BORDER_SPACING;
                elemHeight = elemHeight - 2 * FOCUS_BORDER_SPACING;

                // Fill the inside with the background colour
                g.setColor(group.getBackground());
                g.fillRoundRect(elementOffsetX + FOCUS_BORDER_SPACING,
                        contentOffsetY + FOCUS_BORDER_SPACING, elemWidth, elemHeight, 10, 10);
            }

            // Draw the text and the image on top of the other graphics.
            g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
            ldata.helper.drawLabelAndImage(group, index, g, elementOffsetX, contentOffsetY);

            // Multi-selection groups show check boxes; single-selection groups show radio buttons.
            if (group.getMultiSelection()) {
                drawCheckBox(g, contentOffsetX, itemHeight, contentOffsetY, group, index);
            } else {
                drawRadioButton(g, contentOffsetX, itemHeight, contentOffsetY, group, index);
            }
        }

        if ((numVisibleElements == 0) && group.isSelected()) {
            int elemWidth = size.width;
            int elemHeight = size.height;

            g.setColor(group.isEnabled() ? group.getForeground() : Color.gray);
            // The outer outline uses a 14-pixel arc and the inner one a 10-pixel arc, giving a
            // 2-pixel frame around an empty list.
            g.drawRoundRect(0, 0, elemWidth - 1, elemHeight - 1, 2 * 7, 2 * 7);
            g.drawRoundRect(1, 1, elemWidth - 1 - 2, elemHeight - 1 - 2, 10, 10);
        }
    }

    /**
     * Gets the insets used around each of the elements in the list.
     *
     * @return The inserts used around each of the elements in the list.
     */

    public Insets getElementInsets() {
        return ELEMENT_INSETS;
    }

    /**
     * This method is used to get an <code>Insets</code> object with insets that
     * describe the margins around the rendered <code>HVisible</code>.
     *
     * @param v The <code>HVisible</code> for which to get the
     * <code>Insets</code>.
     */
    public Insets getInsets(HVisible v) {

        HListGroup group = (HListGroup) v;
        HListGroupData ldata = getLookData(group);
        Insets pseudoInsets;
        // Only orientations 2 and 3 use the vertical insets; every other value gets the horizontal
        // ones.
        Insets elementInset = HORIZONTAL_LIST_INSETS;
        if ((group.getOrientation() == HOrientable.ORIENT_TOP_TO_BOTTOM)
                || (group.getOrientation() == HOrientable.ORIENT_BOTTOM_TO_TOP)) {
            elementInset = VERTICAL_LIST_INSETS;
        }

        // Pseudo insets differ from real insets since they do not contain
        // place for the border. There are therefore no widget specific pseudo
        // insets for this widget.
        pseudoInsets = elementInset;

        // Set the insets and then return them to the caller.
        ldata.helper.setInsets(pseudoInsets, elementInset);
        // The returned object is one of the shared static Insets, so callers must not modify it.
        return pseudoInsets;
    }

    private HListGroupData getLookData(HVisible vis) {
        HListGroupData look;
        // The look data is stored on each visible under this class's Class object.
        Object lookData = vis.getLookData(HListGroupLook.class);

        // On first access the look data is built from the group's current state, so the first
        // focus or selection change repaints from the right old index.
        if (lookData == null) {
            HListGroup group = (HListGroup) vis;
            look = new HListGroupData();

            // Update the old selection information.
            look.oldFocus = group.getCurrentIndex();
            if (group.getMultiSelection()) {
                // Multi-selection groups do not track a single old selection; it starts at 0 and
                // stays unused by the selection-change repaint.
                look.oldSelection = 0;
            } else {
                HListElement selection[] = group.getSelection();

                if (selection == null) {
                    look.oldSelection = 0;
                } else {
                    // Only the first selected element is remembered; a null selection falls back
                    // to index 0.
                    look.oldSelection = group.getIndex(selection[0]);
                }
            }
            // Stored so every later call for this visible reuses the same data and helper instead
            // of creating new ones.
            vis.setLookData(HListGroupLook.class, look);
        } else {
            look = (HListGroupData) lookData;
        }
        return look;
    }

    /**
     * This method is used to query a look/rendered visible to see what must be
     * the maximum size of its container.
     *
     * @param hv The <code>HVisible</code> to query.
     * @return The maximum possible <code>Dimension</code> that the look/visible
     * is able to render optimally into.
     */
    public Dimension getMaximumSize(HVisible hv) {
        // Visibles that are not HListGroup get 0x0.
        Dimension size = new Dimension(0, 0);
        if (hv instanceof HListGroup) {
            HListGroup group = (HListGroup) hv;
            size = getLookData(group).helper.getMaximumSize(group);
        }
        return size;
    }

    /**
     * This method is used to query a look/rendered visible to see what must be
     * the minimum size of its container.
     *
     * @param hv The <code>HVisible</code> to query.
     * @return The minimum <code>Dimension</code> required by the look/visible.
     */
    public Dimension getMinimumSize(HVisible hv) {
        Dimension size = new Dimension(0, 0);
        if (hv instanceof HListGroup) {
            HListGroup group = (HListGroup) hv;
            size = getLookData(group).helper.getMinimumSize(group);
        }
        return size;
    }

    /*
     * A helper function that will calculate the number of elements that are
     * visible on the screen. This is needed to be able to reduce the area that
     * must be repainted when calling repaint on the HListGroup component.
     */

    public int getNumVisible(HVisible vis) {
        // Visibles that are not HListGroup report 0 visible elements.
        int numElements = 0;
        if (vis instanceof HListGroup) {
            HListGroup group = (HListGroup) vis;
            numElements = getLookData(group).helper.getNumVisible(group);
        }
        return numElements;
    }

    /**
     * This method is used to query a look/rendered visible to see what the
     * preferred size of its container.
     *
     * @param hv The <code>HVisible</code> to query.
     * @return The preferred <code>Dimension</code> required by the look/visible.
     */
    public Dimension getPreferredSize(HVisible hv) {
        Dimension size = new Dimension(0, 0);
        if (hv instanceof HListGroup) {
            HListGroup group = (HListGroup) hv;
            size = getLookData(group).helper.getPreferredSize(group);
        }
        return size;
    }

    /**
     * This method is used to extract a widget-dependent value from a point in
     * the coordinate system of the visible. This method only applies to widgets
     * which implement the HOrientable interface.
     *
     * @param interactor The HOrientable to be queried
     * @param p The Point to extract the value from
     *
     * @return Integer indicating which element is in the given position, or
     * null.
     */
    public Integer getValue(HOrientable interactor, Point p) {

        Integer retValue = null;
        int value = -1;
        int width = 0;
        int height = 0;
        int numVisible = 0;

        // Get the number of visible items, width and size of the component.
        if (interactor instanceof HListGroup) {
            numVisible = getNumVisible((HListGroup) interactor);
            width = ((HListGroup) interactor).getSize().width;
            height = ((HListGroup) interactor).getSize().height;
        }
        // Get the insets.
        Insets insets = getInsets((HVisible) interactor);

        // Points on or outside the inset edges, or any point when nothing is visible, leave value
        // at -1 so the result is null.
        if ((numVisible > 0) && (p.x > insets.left) && (p.x < (width - insets.right))
                && (p.y > insets.top) && (p.y < (height - insets.bottom))) {
            HListGroup group = (HListGroup) interactor;
            int scrollPosition = ((HListGroup) interactor).getScrollPosition();
            int itemWidth = getLookData(group).helper.getElementWidth(group);
            int itemHeight = getLookData(group).helper.getElementHeight(group);

            switch (group.getOrientation()) {
            case HOrientable.ORIENT_LEFT_TO_RIGHT:
                if (p.x < (insets.left + itemWidth * numVisible)) {
                    // Example: insets.left 2, itemWidth 100, p.x 250, scroll position 3 gives 3 +
                    // (248 / 100) = 5.
                    value = scrollPosition + ((p.x - insets.left) / itemWidth);
                }
                break;
            case HOrientable.ORIENT_RIGHT_TO_LEFT:
                if (p.x > (width - (insets.left + itemWidth * numVisible))) {
                    // Slots are counted from the right edge. Example: width 400, insets.right 2,
                    // itemWidth 100, p.x 350 gives scroll position + (48 / 100) = scroll position
                    // + 0.
                    value = scrollPosition + ((width - insets.right - p.x) / itemWidth);
                }
                break;
            case HOrientable.ORIENT_TOP_TO_BOTTOM:
                if (p.y < (insets.top + itemHeight * numVisible)) {
                    value = scrollPosition + ((p.y - insets.top) / itemHeight);
                }
                break;
            case HOrientable.ORIENT_BOTTOM_TO_TOP:
                if (p.y > (height - (insets.bottom + itemHeight * numVisible))) {
                    // Slots are counted upward from the bottom edge, matching the bottom-to-top
                    // drawing order.
                    value = scrollPosition + ((height - insets.bottom - p.y) / itemHeight);
                }
                break;
            default:
            }
        }

        // -1 marks no hit and becomes null; hitTest turns null back into -1.
        if (value > -1) {
            retValue = new Integer(value);
        }

        return retValue;
    }

    /**
     * This method is used to start hit-testing of the visible.
     *
     * @param c The <code>HOrientable</code> to hit-test
     * @param p The <code>Point</code> to test for.
     *
     * @return Indication of the location in the visible indicated by the point.
     */
    public int hitTest(HOrientable c, Point p) {

        int result = -1;

        // Get the real value.
        Integer value = getValue(c, p);
        if (value != null) {
            result = value.intValue();
        }
        return result;

    }

    /**
     * This returns true if this look includes a filled source rectangle covering
     * the bounds of the component.
     *
     * @param vis The component to check for transparency.
     *
     * @return Indicates if the visible contains a completely filled source
     * rectangle.
     */
    public boolean isOpaque(HVisible vis) {
        boolean opaque = false;

        // Only opaque in the background fill mode.
        if (vis.getBackgroundMode() == HVisible.BACKGROUND_FILL) {
            Color background = vis.getBackground();
            // Opaque only with background mode 1 and a fully opaque background colour; a null
            // background counts as not opaque.
            if ((background != null) && (background.getAlpha() == 255)) {
                opaque = true;
            }
        }
        return opaque;
    }

    /**
     * This method is used to start display of content or nested components,
     * etc.
     *
     * @param g The graphics object to draw to.
     * @param c The component to draw.
     * @param flags Flags associated with this call (not used).
     */
    public void showLook(Graphics g, HVisible c, int flags) {
        // The order matters because each step paints over the previous one: background, then
        // borders, then content.
        if ((c != null) && (g != null)) {

            // First paint the background.
            fillBackground(g, c, flags);
            // Then paint the border.
            renderBorders(g, c, flags);
            // Then paint the visible (Text, image and stuff)
            renderVisible(g, c, flags);
        } else {
            // With a null graphics or visible nothing is painted; only a message is printed.
            System.out.println("HListGroupLook.showLook; error. Bad visible or g!");
        }
    }

    /**
     * Called whenever the visible has been changed and needs to be repainted.
     *
     * @param c The HVisible that is being rendered.
     * @param changes List of changes for the visible.
     */
    public void widgetChanged(HVisible c, HChangeData[] changes) {
        Rectangle bounds;
        int hints;
        HListGroupData look = getLookData(c);

        // Get hints from the change datas and invalidate the region that needs
        // repainting.
        if (c instanceof HListGroup) {
            HListGroup group = (HListGroup) c;
            // Cache the multiselect setting since this costs to generate.
            boolean multiSelection = group.getMultiSelection();
            if (changes != null) {
                int count = changes.length;
                for (int i = 0; i < count; i++) {
                    hints = changes[i].hint;
                    // Each change hint chooses how much to repaint and which remembered indexes to
                    // update. Unknown hints repaint everything.
                    switch (hints) {
                    case HVisible.STATE_CHANGE:
                        c.repaint();
                        break;
                    case 12: {
                        // Repaint the range between the old and the new focus.
                        int newFocusIndex = group.getIndex(group.getCurrentItem());
                        // Ordering the indexes lets the repaint range work in either direction.
                        // Example: old focus 7 and new focus 3 repaint items 3 to 7.
                        int min = Math.min(look.oldFocus, newFocusIndex);
                        int max = Math.max(look.oldFocus, newFocusIndex);
                        bounds = look.helper.calculateAreaToRepaint(group, min, max);
                        c.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
                        // Updated after the repaint so the next focus change measures from this
                        // item.
                        look.oldFocus = newFocusIndex;
                        break;
                    }
                    case 14:
                    case 15:
                    case 16:
                        // Must recalculate all the element sizes
                        // So that we will be able to repaint correct
                        // The must be calculated before the number of visible
                        // elemets are counted.
                        look.helper.calculateElementSize(group);
                        c.repaint();
                        break;
                    case 17:
                        // The check box setting must be updated before the sizes are recalculated.
                        look.helper.setCheckBox(group.getMultiSelection());
                        look.helper.calculateElementSize(group);
                        c.repaint();
                        break;
                    case 18: {
                        int newFocusIndex = group.getIndex(group.getCurrentItem());
                        c.repaint();
                        look.oldFocus = newFocusIndex;
                        break;
                    }
                    case 23: {
                        // The focus is implicitly changed when the selection is
                        // changed. Remember that focus == selection for an item.
                        int newFocusIndex = group.getIndex(group.getCurrentItem());
                        // This is the same value as newFocusIndex; both come from the current
                        // item.
                        int newSelectionIndex = group.getIndex(group.getCurrentItem());
                        /*
                         * If an item is selected then we must remove the old
                         * selection. Since if the new selection is very far
                         * away from the old we may not follow this in one
                         * flush. Repaint the old region only if the old
                         * selection was visible and if the selection index is
                         * not default i.e -1. Default if for multi selection
                         * which does not repaint.
                         */
                        if (!multiSelection) {
                            int oldSelectionIndex = look.oldSelection;
                            // The old selection is repainted only if it is not -1 and lies below
                            // the last visible slot. Indexes above the scroll position are not
                            // checked.
                            if (oldSelectionIndex < group.getScrollPosition() + getNumVisible(c)
                                && oldSelectionIndex > -1) {
                                bounds = look.helper.calculateAreaToRepaint(group, oldSelectionIndex,
                                        oldSelectionIndex);
                                c.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
                            }
                        }
                        // Repaint the area that have changed its selection. In
                        // a multiselection case this will be only one element.
                        bounds = look.helper.calculateAreaToRepaint(group, newFocusIndex, newFocusIndex);
                        c.repaint(bounds.x, bounds.y, bounds.width, bounds.height);
                        // Both remembered indexes move to the current item for the next change.
                        look.oldSelection = newSelectionIndex;
                        look.oldFocus = newFocusIndex;
                        break;
                    }
                    default:
                        c.repaint();
                        break;
                    }
                }
            } else {
                // no event data, repaint everything.
                c.repaint();
            }
        }
    }

    /**
     * This is used to clone the HListGroupLook object.
     *
     * @return Clone of <code>this</code> object.
     * @exception java.lang.CloneNotSupportedException If cloning is not
     * supported for the object.
     */
    public final Object clone() throws CloneNotSupportedException {
        // The class holds no instance fields, so the shallow copy from super.clone is complete.
        return super.clone();
    }

    /**
     * HListGroupData is the augmentation of Look Data for HListGroupLook
     */
    static class HListGroupData {
        private int oldFocus = 0;
        private int oldSelection = 0;
        /**
         * Each visible's look data gets its own helper built from this class's size constants.
         */
        private ListGroupHelper helper = new ListGroupHelper(DEFAULT_HORIZONTAL_WIDTH,
                DEFAULT_VERTICAL_WIDTH, CONTENT_PADDING, 0, ICON_SIZE, MINIMUM_HORIZONTAL_WIDTH,
                MINIMUM_HORIZONTAL_HEIGHT, MINIMUM_VERTICAL_WIDTH, MINIMUM_VERTICAL_HEIGHT);
    }
}
