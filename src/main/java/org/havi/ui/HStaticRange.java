/*
 * Keeps a value clamped between a fixed minimum and maximum. Each change of value or orientation
 * reaches the look together with the old one, so the look can redraw the bar.
 */
package org.havi.ui;

/**
 * A value within a range, shown by its look (an HRangeLook at first) as a bar along its
 * orientation. It takes no input.
 */
public class HStaticRange extends HVisible implements HNoInputPreferred, HOrientable
{
	/** the bar runs from the start of the range to the value */
	public static final int SLIDER_BEHAVIOR = 0;

	private static HRangeLook defaultLook = new HRangeLook();

	private int orientation;

	private final int minimum;

	private final int maximum;

	private int value;

	/**
	 * A range from minimum to maximum along the orientation (an HOrientable ORIENT_ value),
	 * showing the value.
	 */
	public HStaticRange(int orientation, int minimum, int maximum, int value, int x, int y, int width, int height)
	{
		super(null, x, y, width, height);
		this.orientation = orientation;
		// The bounds are final, so after construction only the value and the orientation change.
		this.minimum = minimum;
		this.maximum = maximum;
		try
		{
			setLook(defaultLook);
		}
		catch (HInvalidLookException e)
		{
		}
		// the look works the bar out from the value's change
		setValue(value);
	}

	/**
	 * @return SLIDER_BEHAVIOR: the ranges of this platform are sliders
	 */
	public int getBehavior()
	{
		return SLIDER_BEHAVIOR;
	}

	public int getOrientation()
	{
		return orientation;
	}

	public void setOrientation(int orientation)
	{
		int old = this.orientation;
		this.orientation = orientation;
		// The orientation is not checked against the ORIENT_ values.
		notifyLook(ORIENTATION_CHANGE, Integer.valueOf(old));
	}

	public int getMinValue()
	{
		return minimum;
	}

	public int getMaxValue()
	{
		return maximum;
	}

	public int getValue()
	{
		return value;
	}

	/**
	 * Sets the value, brought within the range.
	 */
	public void setValue(int value)
	{
		int old = this.value;
		// Example: for a range from 0 to 100, 150 becomes 100 and -5 becomes 0. In the
		// constructor, the old value passed to the look is 0.
		this.value = Math.max(minimum, Math.min(value, maximum));
		notifyLook(ADJUSTMENT_VALUE_CHANGE, Integer.valueOf(old));
	}
}
