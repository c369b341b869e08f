/*
 * Stores a priority and an optional value for each preference in two arrays indexed by the
 * preference constants. Subclasses share these arrays, so their own constants must stay below
 * PREFERENCES.
 */
package org.havi.ui;

/**
 * The wishes for a screen configuration: for each preference a priority, and for some a value.
 * An unset preference is DONT_CARE.
 */
public abstract class HScreenConfigTemplate
{
	public static final int REQUIRED = 1;

	public static final int PREFERRED = 2;

	public static final int DONT_CARE = 3;

	public static final int PREFERRED_NOT = 4;

	public static final int REQUIRED_NOT = 5;

	public static final int ZERO_BACKGROUND_IMPACT = 1;

	public static final int ZERO_GRAPHICS_IMPACT = 2;

	public static final int ZERO_VIDEO_IMPACT = 3;

	public static final int INTERLACED_DISPLAY = 4;

	public static final int FLICKER_FILTERING = 5;

	public static final int PIXEL_ASPECT_RATIO = 7;

	public static final int PIXEL_RESOLUTION = 8;

	public static final int SCREEN_RECTANGLE = 9;

	/** the preferences up to KEEP_RESOLUTION (16) of a Blu-ray video template */
	static final int PREFERENCES = 17;

	/**
	 * Every preference index must be below PREFERENCES; a constant of 17 or more has no slot.
	 */
	private final int[] priorities = new int[PREFERENCES];

	private final Object[] objects = new Object[PREFERENCES];

	protected HScreenConfigTemplate()
	{
		// Values stay null, so a preference that gets only a priority has no value to compare.
		java.util.Arrays.fill(priorities, DONT_CARE);
	}

	/**
	 * A copy of the preferences of another template.
	 */
	HScreenConfigTemplate(HScreenConfigTemplate other)
	{
		// Copies the priorities and the references to the values; the value objects themselves are
		// shared with the other template.
		System.arraycopy(other.priorities, 0, priorities, 0, PREFERENCES);
		System.arraycopy(other.objects, 0, objects, 0, PREFERENCES);
	}

	/**
	 * Changes only the priority; any value set earlier is kept.
	 */
	public void setPreference(int preference, int priority)
	{
		priorities[preference] = priority;
	}

	public void setPreference(int preference, Object object, int priority)
	{
		priorities[preference] = priority;
		objects[preference] = object;
	}

	public int getPreferencePriority(int preference)
	{
		return priorities[preference];
	}

	/**
	 * @return the value of the preference, or null
	 */
	public Object getPreferenceObject(int preference)
	{
		return objects[preference];
	}
}
