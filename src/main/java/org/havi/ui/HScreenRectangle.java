/*
 * Holds an area as four public fractions and compares by value, so equal areas match when used as
 * template values.
 */
package org.havi.ui;

/**
 * An area of the screen in normalised coordinates.
 */
public class HScreenRectangle
{
	public float x;

	public float y;

	public float width;

	public float height;

	public HScreenRectangle(float x, float y, float width, float height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public boolean equals(Object other)
	{
		if (!(other instanceof HScreenRectangle))
		{
			return false;
		}
		HScreenRectangle r = (HScreenRectangle) other;
		return r.x == x && r.y == y && r.width == width && r.height == height;
	}

	public int hashCode()
	{
		// Multiplication binds before ^, so y's bits are scaled by 31 and width's by 961 before
		// all four are combined.
		return Float.floatToIntBits(x) ^ Float.floatToIntBits(y) * 31 ^ Float.floatToIntBits(width) * 961 ^ Float.floatToIntBits(height);
	}
}
