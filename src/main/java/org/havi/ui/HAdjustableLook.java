/*
 * A look for orientable visibles that turns a point into a value, or into one of the ADJUST_ part
 * codes. The part codes are all negative, from -1 to -6.
 */
package org.havi.ui;

import java.awt.Point;

/**
 * A look of an orientable visible that maps a point to the visible's value.
 */
public interface HAdjustableLook extends HLook
{
	int ADJUST_NONE = -1;

	int ADJUST_BUTTON_LESS = -2;

	int ADJUST_BUTTON_MORE = -3;

	int ADJUST_PAGE_LESS = -4;

	int ADJUST_PAGE_MORE = -5;

	int ADJUST_THUMB = -6;

	/**
	 * @return the value at the point, or null
	 */
	Integer getValue(HOrientable component, Point p);

	/**
	 * @return the value or part (ADJUST_...) at the point
	 */
	int hitTest(HOrientable component, Point p);
}
