/*
 * Declares the four orientation codes, 0 to 3, and the getter and setter of a component's
 * orientation.
 */
package org.havi.ui;

/**
 * A component laid out along an orientation.
 */
public interface HOrientable
{
	int ORIENT_LEFT_TO_RIGHT = 0;

	int ORIENT_RIGHT_TO_LEFT = 1;

	int ORIENT_TOP_TO_BOTTOM = 2;

	int ORIENT_BOTTOM_TO_TOP = 3;

	int getOrientation();

	void setOrientation(int orientation);
}
