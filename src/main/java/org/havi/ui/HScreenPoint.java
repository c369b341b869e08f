/*
 * Holds a screen position as two public fractions, with no bounds checks.
 */
package org.havi.ui;

/**
 * A point on the screen in normalised coordinates: (0, 0) top left, (1, 1) bottom right.
 */
public class HScreenPoint
{
	public float x;

	public float y;

	public HScreenPoint(float x, float y)
	{
		this.x = x;
		this.y = y;
	}
}
