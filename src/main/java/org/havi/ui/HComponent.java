/*
 * Enables focus and key events on itself and, after the normal AWT handling, routes each event to
 * the HAVi interface the subclass implements. A key press is tried in a fixed order: item keys
 * first, then enter as an action, then a move key. The first stage that takes the key consumes it
 * and returns, so later stages never see it.
 */
package org.havi.ui;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HItemEvent;

/**
 * The base of the HAVi components: a lightweight AWT component that turns the AWT focus and key
 * events it gets into the HAVi events of its kind. A navigable component gets HFocusEvents and
 * passes the focus on by its move keys; a component with items gets HItemEvents for its keys
 * while it is in selection mode; an actionable component gets an HActionEvent for enter.
 */
public class HComponent extends Component
{
	/**
	 * A component at (x, y) of size (w, h); a negative size is taken as 0.
	 */
	public HComponent(int x, int y, int w, int h)
	{
		// Negative sizes are clamped to 0: (5, 5, -3, 10) becomes bounds (5, 5, 0, 10).
		setBounds(x, y, Math.max(w, 0), Math.max(h, 0));
		// Only subclasses that are navigable can take the AWT focus.
		setFocusable(this instanceof HNavigable);
		// No listener is registered, so without this mask AWT would never call processFocusEvent
		// or processKeyEvent.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	protected void processFocusEvent(FocusEvent e)
	{
		// super runs first, so AWT focus listeners see the event before the HAVi handling.
		super.processFocusEvent(e);
		if (this instanceof HNavigable && (e.getID() == FocusEvent.FOCUS_GAINED || e.getID() == FocusEvent.FOCUS_LOST))
		{
			((HNavigable) this).processHFocusEvent(new HFocusEvent(this, e.getID()));
		}
	}

	protected void processKeyEvent(KeyEvent e)
	{
		super.processKeyEvent(e);
		// Only an unconsumed key press goes on. Releases, typed keys and presses a key listener
		// consumed all stop here.
		if (e.isConsumed() || e.getID() != KeyEvent.KEY_PRESSED)
		{
			return;
		}
		if (this instanceof HItemValue)
		{
			HItemValue items = (HItemValue) this;
			int id = getItemEventId(items, e.getKeyCode());
			// An HItemValue out of selection mode maps enter to ITEM_START_CHANGE. Enter therefore
			// reaches the action branch only for components that are not HItemValue.
			if (id != 0)
			{
				items.processHItemEvent(new HItemEvent(items, id, null));
				e.consume();
				return;
			}
		}
		if (this instanceof HActionable && e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			HActionable actionable = (HActionable) this;
			actionable.processHActionEvent(new HActionEvent(actionable, ActionEvent.ACTION_PERFORMED, actionable.getActionCommand()));
			e.consume();
			return;
		}
		if (this instanceof HNavigable)
		{
			// getMove gives null for a key with no move, and instanceof is false for null, so such
			// keys stay unconsumed.
			HNavigable target = ((HNavigable) this).getMove(e.getKeyCode());
			if (target instanceof Component)
			{
				((Component) target).requestFocus();
				e.consume();
			}
		}
	}

	/**
	 * @return the item event that a key asks for, 0 for none: in selection mode the keys along
	 *         the orientation move the current item, page keys move a page, enter toggles the
	 *         current item's selection and escape ends selection mode; out of it, enter starts it
	 */
	private static int getItemEventId(HItemValue items, int keyCode)
	{
		if (!items.getSelectionMode())
		{
			return (keyCode == KeyEvent.VK_ENTER) ? HItemEvent.ITEM_START_CHANGE : 0;
		}
		int orientation = items.getOrientation();
		// Example: ORIENT_BOTTOM_TO_TOP is vertical and reversed, so down gives ITEM_SET_PREVIOUS
		// and up gives ITEM_SET_NEXT.
		boolean vertical = orientation == HOrientable.ORIENT_TOP_TO_BOTTOM || orientation == HOrientable.ORIENT_BOTTOM_TO_TOP;
		boolean reversed = orientation == HOrientable.ORIENT_RIGHT_TO_LEFT || orientation == HOrientable.ORIENT_BOTTOM_TO_TOP;
		int forward = vertical ? KeyEvent.VK_DOWN : KeyEvent.VK_RIGHT;
		int backward = vertical ? KeyEvent.VK_UP : KeyEvent.VK_LEFT;
		if (keyCode == forward)
		{
			return reversed ? HItemEvent.ITEM_SET_PREVIOUS : HItemEvent.ITEM_SET_NEXT;
		}
		if (keyCode == backward)
		{
			return reversed ? HItemEvent.ITEM_SET_NEXT : HItemEvent.ITEM_SET_PREVIOUS;
		}
		// An arrow across the orientation, such as left on a vertical list, reaches the default
		// and returns 0, so it can still move the focus.
		switch (keyCode)
		{
		case KeyEvent.VK_PAGE_DOWN:
			return HItemEvent.ITEM_SCROLL_PAGE_MORE;
		case KeyEvent.VK_PAGE_UP:
			return HItemEvent.ITEM_SCROLL_PAGE_LESS;
		case KeyEvent.VK_ENTER:
			return HItemEvent.ITEM_TOGGLE_SELECTED_CURRENT;
		case KeyEvent.VK_ESCAPE:
			return HItemEvent.ITEM_END_CHANGE;
		default:
			return 0;
		}
	}
}
