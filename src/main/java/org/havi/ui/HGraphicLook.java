/*
 * Draws an HVisible's graphic content and answers its size and opacity queries. showLook fills the
 * background, draws a rounded focus ring when the visible is focused and its insets leave room,
 * and then draws the image chosen for the current state. Images are looked up from the requested
 * state, stepping through HToolkit fallback states until content is found or the normal state is
 * reached. The minimum, maximum and preferred sizes add the border insets to a content size, the
 * default size or a fixed 10x10 minimum. Each visible gets a LookData, stored on the visible under
 * this class and created on first use. When a non-toggle graphic button enters an actioned state,
 * it is passed with its LookData to one shared ButtonPressThread, and while the LookData flag is
 * set, getImage substitutes an actioned state.
 */
package org.havi.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

public class HGraphicLook implements HExtendedLook {

  /** Standard insets */
  private static final Insets STANDARD_INSETS = new Insets(0, 0, 0, 0);

  /**
   * Returned for navigable visibles with borders enabled; renderBorders draws focus rings only
   * when every inset is at least these 2 pixels, which leaves room for the two nested rings.
   */
  private static final Insets NAVIGABLE_INSETS = new Insets(2, 2, 2, 2);

  /** Minimum width for a visible when a minimum size is required */
  private static final int MINIMUM_WIDTH = 10;

  /** Minimum height for a visible when a minimum size is required */
  private static final int MINIMUM_HEIGHT = 10;

  /**
   * Shared by every instance and assigned only under threadLock in the constructor; widgetChanged
   * reads it without the lock and skips the hand-off while it is null.
   */
  private static ButtonPressThread pressThread = null;

  private static final Object threadLock = new Object();

  public HGraphicLook() {
    synchronized (threadLock) {
      // Only the first instance of exactly HGraphicLook starts the thread; subclasses never do.
      // Until such an instance exists, pressThread stays null and presses get no actioned feedback.
      if ((pressThread == null) && (this.getClass() == HGraphicLook.class)) {
        pressThread = new ButtonPressThread("HGraphicLook");
        // Midway priority: with the standard constants, (1 + 10) / 2 gives 5 after integer
        // division.
        pressThread.setPriority((Thread.MIN_PRIORITY + Thread.MAX_PRIORITY) / 2);
        pressThread.start();
      }
    }
  }

  public void fillBackground(Graphics g, HVisible v, int state) {
    // Only fill mode paints here; in any other mode the area is left as it was drawn beneath,
    // which is why isOpaque reports false for it.
    if (v.getBackgroundMode() == v.BACKGROUND_FILL) {
      g.setColor(v.getBackground());

      Dimension bounds = v.getSize();

      g.fillRect(0, 0, bounds.width, bounds.height);
    }
  }

  public void renderBorders(Graphics g, HVisible v, int state) {
    Dimension bounds = v.getSize();
    // The image rectangle is computed exactly as in renderVisible, from the same insets and
    // alignment, so the ring surrounds the image where it is actually drawn.
    Image image = getImage(v, state);

    if (image != null) {
      Insets bordersInsets = getInsets(v);
      Rectangle xywh =
          HToolkit.getImagePositionRectangle(
              new Dimension(image.getWidth(v), image.getHeight(v)),
              new Rectangle(
                  bordersInsets.left,
                  bordersInsets.top,
                  bounds.width - bordersInsets.right - bordersInsets.left,
                  bounds.height - bordersInsets.bottom - bordersInsets.top),
              v.getHorizontalAlignment(),
              v.getVerticalAlignment(),
              v.getResizeMode());
      // we must display the border around the image, but
      // the -2 and +3 adjustments makes sure we have a separation
      // of at least one pixel between the border and the image
      Rectangle outerxywh =
          new Rectangle(
              Math.max(xywh.x - 2, 0),
              Math.max(xywh.y - 2, 0),
              Math.min(xywh.width + 3, bounds.width - 1),
              Math.min(xywh.height + 3, bounds.height - 1));

      // Only a focused visible gets a ring, black when enabled and gray when disabled.
      if (((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)) {
        if (v.isEnabled()) {
          g.setColor(Color.black);
        } else {
          g.setColor(Color.gray);
        }

        // If any inset is under 2 pixels (borders disabled or a non-navigable visible), the color
        // is set but nothing is drawn.
        if ((bordersInsets.top >= NAVIGABLE_INSETS.top)
            && (bordersInsets.left >= NAVIGABLE_INSETS.left)
            && (bordersInsets.bottom >= NAVIGABLE_INSETS.bottom)
            && (bordersInsets.right >= NAVIGABLE_INSETS.right)) {
          // Example: an image placed at (5,5) with size 20x10 in a 40x30 visible gives an outer
          // ring of (3,3,23,13) and an inner ring of (4,4,21,11).
          g.drawRoundRect(outerxywh.x, outerxywh.y, outerxywh.width, outerxywh.height, 9, 9);

          g.drawRoundRect(
              outerxywh.x + 1,
              outerxywh.y + 1,
              outerxywh.width - 2,
              outerxywh.height - 2,
              4,
              4);
        }
      }
    } else {
      // No image is declared, we still have to be able to
      // show the focus border of Navigable Widgets
      if (((state & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT)) {
        if (v.isEnabled()) {
          g.setColor(Color.black);
        } else {
          g.setColor(Color.gray);
        }

        Insets bInsets = getInsets(v);
        if ((bInsets.top >= NAVIGABLE_INSETS.top)
            && (bInsets.left >= NAVIGABLE_INSETS.left)
            && (bInsets.bottom >= NAVIGABLE_INSETS.bottom)
            && (bInsets.right >= NAVIGABLE_INSETS.right)) {
          // With no image the rings follow the visible's own edges; width minus 1 keeps the right
          // and bottom strokes inside, because drawRoundRect covers width + 1 pixels.
          g.drawRoundRect(0, 0, bounds.width - 1, bounds.height - 1, 9, 9);

          g.drawRoundRect(
              1, 1, bounds.width - 1 - 2, bounds.height - 1 - 2, 4, 4);
        }
      }
    }
  }

  public void renderVisible(Graphics g, HVisible v, int state) {
    Dimension bounds = v.getSize();

    Image image = getImage(v, state);

    if (image != null) {
      Insets bordersInsets = getInsets(v);
      Rectangle xywh =
          HToolkit.getImagePositionRectangle(
              new Dimension(image.getWidth(v), image.getHeight(v)),
              new Rectangle(
                  bordersInsets.left,
                  bordersInsets.top,
                  bounds.width - bordersInsets.right - bordersInsets.left,
                  bounds.height - bordersInsets.bottom - bordersInsets.top),
              v.getHorizontalAlignment(),
              v.getVerticalAlignment(),
              v.getResizeMode());

      // For RESIZE_NONE the destination corners are position plus size and the source region has
      // the same size, so pixels map 1:1 with no scaling.
      if (v.getResizeMode() == HVisible.RESIZE_NONE) {
        g.drawImage(
            image,
            xywh.x,
            xywh.y,
            xywh.width + xywh.x,
            xywh.height + xywh.y,
            0,
            0,
            xywh.width,
            xywh.height,
            v);
      } else {
        // Other resize modes scale the whole image into the rectangle the toolkit computed.
        g.drawImage(image, xywh.x, xywh.y, xywh.width, xywh.height, v);
      }
    }
  }

  public Insets getInsets(HVisible v) {
    Insets i = null;

    // With borders disabled, every size and border calculation uses zero insets. When borders are
    // enabled, shared static Insets objects are returned, so changing a returned object would
    // change it for every visible.
    if (v.getBordersEnabled()) {
      i = STANDARD_INSETS;

      // Get Different insets if visible is a navigable
      if (v instanceof HNavigable) {
        i = NAVIGABLE_INSETS;
      }
    } else {
      i = new Insets(0, 0, 0, 0);
    }
    return i;
  }

  private LookData getLookData(HVisible v) {
    LookData data = null;
    // The lookup is keyed by the HGraphicLook class literal, so subclasses use the same slot;
    // later calls return the stored object.
    Object stored = v.getLookData(HGraphicLook.class);
    if (stored == null) {
      data = new LookData();
      v.setLookData(HGraphicLook.class, data);
    } else {
      data = (LookData) stored;
    }

    return data;
  }

  public Dimension getMaximumSize(HVisible v) {
    Insets bordersInsets = getInsets(v);
    Dimension maxSize = new Dimension(0, 0);

    // A resizable visible is capped at its current size. RESIZE_NONE is capped at the largest
    // graphic content plus insets, for example 100x50 content with navigable insets gives 104x54,
    // or at Short.MAX_VALUE when there is no content.
    if (v.getResizeMode() != HVisible.RESIZE_NONE) {
      maxSize = v.getSize();
    } else {
      Dimension maxMinSize = HToolkit.getMaxMinGraphicContentSize(v, true);
      if (maxMinSize.width != 0 && maxMinSize.height != 0) {
        maxSize.width = maxMinSize.width + bordersInsets.left + bordersInsets.right;
        maxSize.height = maxMinSize.height + bordersInsets.top + bordersInsets.bottom;
      } else {
        maxSize.width = Short.MAX_VALUE;
        maxSize.height = Short.MAX_VALUE;
      }
    }

    return maxSize;
  }

  public Dimension getMinimumSize(HVisible v) {
    Insets bordersInsets = getInsets(v);
    Dimension minSize = new Dimension(0, 0);

    // Starts at Integer.MAX_VALUE so the first branch below applies only after the toolkit call
    // for resizable visibles has replaced it. The fallbacks after it are unscaled graphic content,
    // then the default size, then 10x10, each plus insets.
    Dimension contentSize = new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    Dimension graphicContentSize = new Dimension(0, 0);

    if (v.getResizeMode() != HVisible.RESIZE_NONE) {
      contentSize = HToolkit.getMaxMinGraphicContentSize(v, false);
    } else {
      graphicContentSize = HToolkit.getMaxMinGraphicContentSize(v, true);
    }

    if (contentSize.width != Integer.MAX_VALUE && contentSize.height != Integer.MIN_VALUE) {
      minSize.width = contentSize.width + bordersInsets.left + bordersInsets.right;
      minSize.height = contentSize.height + bordersInsets.top + bordersInsets.bottom;
    } else if (graphicContentSize.width != 0 && graphicContentSize.height != 0) {
      minSize.width = graphicContentSize.width + bordersInsets.left + bordersInsets.right;
      minSize.height = graphicContentSize.height + bordersInsets.top + bordersInsets.bottom;
    } else {
      Dimension defaultSize = v.getDefaultSize();
      if (!HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
        minSize.width = defaultSize.width + bordersInsets.left + bordersInsets.right;
        minSize.height = defaultSize.height + bordersInsets.top + bordersInsets.bottom;
      } else {
        // Example: with no content and no default size, a navigable visible with borders gets
        // 14x14.
        minSize.width = MINIMUM_WIDTH + bordersInsets.left + bordersInsets.right;
        minSize.height = MINIMUM_HEIGHT + bordersInsets.top + bordersInsets.bottom;
      }
    }
    return minSize;
  }

  public Dimension getPreferredSize(HVisible v) {
    Insets bordersInsets = getInsets(v);
    Dimension pref = new Dimension(0, 0);

    Dimension defaultSize = v.getDefaultSize();
    Dimension size = v.getSize();
    // A declared default size wins. Otherwise a resizable visible with a non-zero size keeps its
    // current size, then graphic content plus insets is tried, and finally the current size is
    // used.
    if (!HVisible.NO_DEFAULT_SIZE.equals(defaultSize)) {
      pref.width = defaultSize.width + bordersInsets.left + bordersInsets.right;
      pref.height = defaultSize.height + bordersInsets.top + bordersInsets.bottom;
    } else {
      if ((v.getResizeMode() != v.RESIZE_NONE) && (size.width != 0 && size.height != 0)) {
        pref = size;
      } else {
        Dimension graphicContentSize = HToolkit.getMaxMinGraphicContentSize(v, true);
        if (graphicContentSize.width != 0 && graphicContentSize.height != 0) {
          pref.width =
              graphicContentSize.width + bordersInsets.left + bordersInsets.right;
          pref.height =
              graphicContentSize.height + bordersInsets.top + bordersInsets.bottom;
        } else {
          pref = size;
        }
      }
    }
    return pref;
  }

  public boolean isOpaque(HVisible v) {
    boolean result = false;
    if (v.getBackgroundMode() == v.BACKGROUND_FILL) {
      Color c = v.getBackground();
      // Opaque only in fill mode with a non-null color whose alpha is exactly 255; any
      // translucency counts as not opaque.
      result = ((c != null) && (c.getAlpha() == 255));
    }

    return result;
  }

  /**
   * The background is filled first so the focus border and the image land on top. A null argument
   * only logs and draws nothing.
   */
  public void showLook(Graphics g, HVisible v, int state) {
    if (v == null || g == null) {
      System.out.println("HAnimateLook.showLook; " + "error. Bad visible or g!");
    } else {
      fillBackground(g, v, state);
      renderBorders(g, v, state);
      renderVisible(g, v, state);
    }
  }

  public void widgetChanged(HVisible v, HChangeData[] changes) {
    if (changes != null) {
      for (int i = 0; i < changes.length; i++) {
        switch (changes[i].hint) {
          case HVisible.STATE_CHANGE:
            // hand an actioned graphic button over to the button press thread
            if (v instanceof HGraphicButton && !(v instanceof HToggleButton)) {
              if (((v.getInteractionState() & HState.ACTIONED_STATE_BIT)
                  == HState.ACTIONED_STATE_BIT)) {
                // If no plain HGraphicLook has been constructed there is no thread, so the press
                // gets no actioned feedback and only the repaint below follows.
                if (pressThread != null)
                  pressThread.buttonPressed(v, getLookData(v));
              }
            }
            // Every hint ends in a repaint, including the state changes handed to the press
            // thread.
            v.repaint();
            break;

          case 20:
            v.repaint();
            break;

          default:
            v.repaint();
            break;
        }
      }
    } else {
      // Must still repaint
      v.repaint();
    }
  }

  private Image getImage(HVisible v, int state) {
    Image image = null;
    int containerState = state;

    // Toggle buttons keep their own state. For other graphic buttons with the override set, only
    // the focus bit survives, so an enabled focused button maps to ACTIONED_FOCUSED_STATE whatever
    // its other bits are.
    if (v instanceof HGraphicButton && !(v instanceof HToggleButton)) {
      if (getLookData(v).actionOverride) {
        if (v.isEnabled()) {
          if ((containerState & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT) {
            containerState = HState.ACTIONED_FOCUSED_STATE;
          } else {
            containerState = HState.ACTIONED_STATE;
          }
        } else // We are disabled
        {
          if ((containerState & HState.FOCUSED_STATE_BIT) == HState.FOCUSED_STATE_BIT) {
            containerState = HState.DISABLED_ACTIONED_FOCUSED_STATE;
          } else {
            containerState = HState.DISABLED_ACTIONED_STATE;
          }
        }
      }
    }

    image = v.getGraphicContent(containerState);

    // fall back through the states until content is found or the normal state is reached
    while (image == null && containerState != HState.NORMAL_STATE) {
      containerState = HToolkit.getFallBackState(containerState);
      image = v.getGraphicContent(containerState);
    }

    return image;
  }

  /**
   * Final, so subclasses cannot change copying. Per-visible state is not held here but in the
   * LookData stored on each visible.
   */
  public final Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Per-visible pressed flag that implements the press thread's presser interface; getImage reads
   * it to force an actioned image, and its accessors are synchronized for calls from that thread.
   */
  class LookData implements ButtonPressThread.ButtonPresser {
    private boolean actionOverride;

    public LookData() {
      actionOverride = false;
    }

    public synchronized void setButtonPressed(boolean state) {
      actionOverride = state;
    }

    public synchronized boolean getButtonPressed() {
      return actionOverride;
    }
  }
}
