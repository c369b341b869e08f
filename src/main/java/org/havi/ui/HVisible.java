/*
 * A component that keeps per-state text, graphic and animate content in arrays indexed by state
 * minus FIRST_STATE, plus the layout settings a look reads. It hands painting, sizing and opacity
 * to its look. Content, state and size changes reach the look through notifyLook as one
 * HChangeData holding the hint and the old value; alignment, resize and background changes only
 * repaint. States outside FIRST_STATE to LAST_STATE read as null content. With no look, paint
 * draws nothing and the sizes are the component's own.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

/**
 * A component that shows content: per interaction state, text, graphic and animate content; with
 * a look that paints it and answers its sizes, the text layout manager, the alignment, resize
 * mode and background mode the look reads, and the data the look keeps on it. Every change is
 * told to the look with its change hint and the value before the change.
 */
public class HVisible extends HComponent implements HState
{
	public static final int NO_BACKGROUND_FILL = 0;

	public static final int BACKGROUND_FILL = 1;

	public static final int RESIZE_NONE = 0;

	public static final int RESIZE_PRESERVE_ASPECT = 1;

	public static final int RESIZE_ARBITRARY = 2;

	public static final int HALIGN_LEFT = 0;

	public static final int HALIGN_CENTER = 1;

	public static final int HALIGN_RIGHT = 2;

	public static final int HALIGN_JUSTIFY = 3;

	public static final int VALIGN_TOP = 0;

	public static final int VALIGN_CENTER = 4;

	public static final int VALIGN_BOTTOM = 8;

	public static final int VALIGN_JUSTIFY = 12;

	public static final int NO_DEFAULT_WIDTH = -1;

	public static final int NO_DEFAULT_HEIGHT = -1;

	public static final Dimension NO_DEFAULT_SIZE = new Dimension(NO_DEFAULT_WIDTH, NO_DEFAULT_HEIGHT);

	/** change hints, told to the look with the value before the change */
	public static final int TEXT_CONTENT_CHANGE = 0;

	public static final int GRAPHIC_CONTENT_CHANGE = 1;

	public static final int ANIMATE_CONTENT_CHANGE = 2;

	public static final int STATE_CHANGE = 4;

	public static final int CARET_POSITION_CHANGE = 5;

	public static final int ECHO_CHAR_CHANGE = 6;

	public static final int EDIT_MODE_CHANGE = 7;

	public static final int ORIENTATION_CHANGE = 10;

	public static final int ADJUSTMENT_VALUE_CHANGE = 13;

	public static final int SIZE_CHANGE = 19;

	/**
	 * May be null; every use below checks it first.
	 */
	private HLook look;

	private int interactionState = NORMAL_STATE;

	/** the content of each state, by state - FIRST_STATE */
	private final String[] textContent = new String[LAST_STATE - FIRST_STATE + 1];

	private final Image[] graphicContent = new Image[LAST_STATE - FIRST_STATE + 1];

	/**
	 * One image array per state; a null entry means that state has no animate content.
	 */
	private final Image[][] animateContent = new Image[LAST_STATE - FIRST_STATE + 1][];

	private final HTextLayoutManager textLayoutManager = new HDefaultTextLayoutManager();

	private int backgroundMode = NO_BACKGROUND_FILL;

	private int resizeMode = RESIZE_NONE;

	private int horizontalAlignment = HALIGN_CENTER;

	private int verticalAlignment = VALIGN_CENTER;

	private boolean bordersEnabled = true;

	/**
	 * Starts as the shared NO_DEFAULT_SIZE; getDefaultSize hands out a copy, so callers cannot
	 * change the kept value through it.
	 */
	private Dimension defaultSize = NO_DEFAULT_SIZE;

	private final Hashtable lookData = new Hashtable();

	public HVisible(HLook look, int x, int y, int width, int height)
	{
		super(x, y, width, height);
		this.look = look;
	}

	public HLook getLook()
	{
		return look;
	}

	public void setLook(HLook look) throws HInvalidLookException
	{
		// The look is swapped without any change being told to either look; only a repaint
		// follows.
		this.look = look;
		repaint();
	}

	public int getInteractionState()
	{
		return interactionState;
	}

	public void setInteractionState(int state)
	{
		int old = interactionState;
		interactionState = state;
		// The look gets the old state boxed as an Integer, even when the state is unchanged.
		notifyLook(STATE_CHANGE, Integer.valueOf(old));
	}

	/**
	 * Enables or disables the component: its interaction state loses or takes the disabled bit,
	 * and the look shows the state.
	 */
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		int state = getInteractionState();
		// Only the disabled bit changes, so the other bits of the current state survive both
		// disabling and enabling.
		setInteractionState(enabled ? state & ~DISABLED_STATE_BIT : state | DISABLED_STATE_BIT);
	}

	public String getTextContent(int state)
	{
		return isState(state) ? textContent[state - FIRST_STATE] : null;
	}

	/**
	 * Sets the text content of a state, or of every state with ALL_STATES.
	 */
	public void setTextContent(String content, int state)
	{
		setContent(textContent, content, state, TEXT_CONTENT_CHANGE);
	}

	public Image getGraphicContent(int state)
	{
		return isState(state) ? graphicContent[state - FIRST_STATE] : null;
	}

	/**
	 * Sets the graphic content of a state, or of every state with ALL_STATES.
	 */
	public void setGraphicContent(Image content, int state)
	{
		setContent(graphicContent, content, state, GRAPHIC_CONTENT_CHANGE);
	}

	public Image[] getAnimateContent(int state)
	{
		return isState(state) ? animateContent[state - FIRST_STATE] : null;
	}

	/**
	 * Sets the animate content of a state, or of every state with ALL_STATES.
	 */
	public void setAnimateContent(Image[] content, int state)
	{
		setContent(animateContent, content, state, ANIMATE_CONTENT_CHANGE);
	}

	/**
	 * Sets the content of a state, or of every state with ALL_STATES, and tells the look the state
	 * and the content before (of NORMAL_STATE for ALL_STATES).
	 */
	private void setContent(Object[] contents, Object content, int state, int hint)
	{
		// For ALL_STATES the old value reported is NORMAL_STATE's. An unknown state reports null
		// old content and changes nothing, but the look is still told.
		int shown = (state == ALL_STATES) ? NORMAL_STATE : state;
		Object old = isState(shown) ? contents[shown - FIRST_STATE] : null;
		for (int s = FIRST_STATE; s <= LAST_STATE; s++)
		{
			if (state == ALL_STATES || state == s)
			{
				contents[s - FIRST_STATE] = content;
			}
		}
		// The data holds the state as given, ALL_STATES included, then the old content.
		notifyLook(hint, new Object[] { Integer.valueOf(state), old });
	}

	/**
	 * @return what lays out the text content for the look; an HDefaultTextLayoutManager at first
	 */
	public HTextLayoutManager getTextLayoutManager()
	{
		return textLayoutManager;
	}

	public int getBackgroundMode()
	{
		return backgroundMode;
	}

	public void setBackgroundMode(int mode)
	{
		backgroundMode = mode;
		repaint();
	}

	public int getResizeMode()
	{
		return resizeMode;
	}

	public void setResizeMode(int mode)
	{
		resizeMode = mode;
		repaint();
	}

	public int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	public void setHorizontalAlignment(int alignment)
	{
		horizontalAlignment = alignment;
		repaint();
	}

	public int getVerticalAlignment()
	{
		return verticalAlignment;
	}

	public void setVerticalAlignment(int alignment)
	{
		verticalAlignment = alignment;
		repaint();
	}

	public boolean getBordersEnabled()
	{
		return bordersEnabled;
	}

	/**
	 * @return the size the content is laid out for, or NO_DEFAULT_SIZE
	 */
	public Dimension getDefaultSize()
	{
		return new Dimension(defaultSize);
	}

	public Object getLookData(Object key)
	{
		return lookData.get(key);
	}

	public void setLookData(Object key, Object data)
	{
		// Hashtable takes no null values, so null data removes the key instead.
		if (data == null)
		{
			lookData.remove(key);
		}
		else
		{
			lookData.put(key, data);
		}
	}

	/**
	 * A new size is told to the look, which lays its content out again.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		// The size is read before super.setBounds so it can be compared; a move without a resize
		// tells the look nothing.
		Dimension old = getSize();
		super.setBounds(x, y, width, height);
		if (old.width != width || old.height != height)
		{
			notifyLook(SIZE_CHANGE, old);
		}
	}

	/**
	 * Paints through the look.
	 */
	public void paint(Graphics g)
	{
		if (look != null)
		{
			// The current interaction state is passed so the look draws that state's content.
			look.showLook(g, this, getInteractionState());
		}
	}

	public Dimension getMinimumSize()
	{
		return (look != null) ? look.getMinimumSize(this) : super.getMinimumSize();
	}

	public Dimension getPreferredSize()
	{
		return (look != null) ? look.getPreferredSize(this) : super.getPreferredSize();
	}

	public Dimension getMaximumSize()
	{
		return (look != null) ? look.getMaximumSize(this) : super.getMaximumSize();
	}

	public boolean isOpaque()
	{
		// Without a look the component reports itself as not opaque.
		return look != null && look.isOpaque(this);
	}

	private static boolean isState(int state)
	{
		return state >= FIRST_STATE && state <= LAST_STATE;
	}

	/**
	 * Tells the look of one change: its hint and the value before it.
	 */
	void notifyLook(int hint, Object data)
	{
		// Each change is sent alone, as a one-element array.
		if (look != null)
		{
			look.widgetChanged(this, new HChangeData[] { new HChangeData(hint, data) });
		}
	}
}
