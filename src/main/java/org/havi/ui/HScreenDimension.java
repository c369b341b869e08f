/*
 * Holds a width and a height as fractions of the screen in public, unchecked fields.
 */
package org.havi.ui;

/**
 * A size on the screen in normalised coordinates: 1 is the whole screen.
 */
public class HScreenDimension
{
	public float width;

	public float height;

	public HScreenDimension(float width, float height)
	{
		this.width = width;
		this.height = height;
	}
}
