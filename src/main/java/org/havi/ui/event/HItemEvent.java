/*
 * An AWT event carrying an optional item together with an id from a fixed set of constants.
 * ITEM_FIRST and ITEM_LAST bound that set from 2006 to 2018 and equal ITEM_START_CHANGE and
 * ITEM_END_CHANGE, and every value between them is named once, so any id within the bounds is one
 * of the thirteen named kinds.
 */
package org.havi.ui.event;

import java.awt.AWTEvent;

import org.havi.ui.HItemValue;

/**
 * An event of an HItemValue: a change of its selection or current item, or a request for one.
 */
public class HItemEvent extends AWTEvent
{
	public static final int ITEM_FIRST = 2006;

	public static final int ITEM_START_CHANGE = 2006;

	public static final int ITEM_TOGGLE_SELECTED_CURRENT = 2007;

	public static final int ITEM_SELECTED = 2008;

	public static final int ITEM_CLEARED = 2009;

	public static final int ITEM_SELECTION_CLEARED = 2010;

	public static final int ITEM_SET_CURRENT = 2011;

	public static final int ITEM_SET_PREVIOUS = 2012;

	public static final int ITEM_SET_NEXT = 2013;

	public static final int ITEM_SCROLL_MORE = 2014;

	public static final int ITEM_SCROLL_LESS = 2015;

	public static final int ITEM_SCROLL_PAGE_MORE = 2016;

	public static final int ITEM_SCROLL_PAGE_LESS = 2017;

	public static final int ITEM_END_CHANGE = 2018;

	public static final int ITEM_LAST = 2018;

	private final Object item;

	public HItemEvent(HItemValue source, int id, Object item)
	{
		super(source, id);
		// The reference is stored as given, and getItem returns that same object.
		this.item = item;
	}

	/**
	 * @return the item the event is about, or null
	 */
	public Object getItem()
	{
		return item;
	}
}
