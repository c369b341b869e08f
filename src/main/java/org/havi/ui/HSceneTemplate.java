/*
 * Holds a value and a priority for each kind of scene wish, indexed directly by the preference
 * constants.
 */
package org.havi.ui;

/**
 * The wishes for a scene: its graphics configuration, size and location, in pixels or in screen
 * coordinates, each with a priority.
 */
public class HSceneTemplate
{
	public static final int GRAPHICS_CONFIGURATION = 0;

	public static final int SCENE_PIXEL_DIMENSION = 1;

	public static final int SCENE_PIXEL_LOCATION = 2;

	public static final int SCENE_SCREEN_DIMENSION = 4;

	public static final int SCENE_SCREEN_LOCATION = 8;

	public static final int REQUIRED = 1;

	public static final int PREFERRED = 2;

	public static final int UNNECESSARY = 3;

	/**
	 * Sized for the largest constant, 8, so each constant is its own index; slots 3, 5, 6 and 7
	 * are named by no constant.
	 */
	private final Object[] objects = new Object[SCENE_SCREEN_LOCATION + 1];

	private final int[] priorities = new int[SCENE_SCREEN_LOCATION + 1];

	public HSceneTemplate()
	{
		// Every preference starts UNNECESSARY with a null value, until setPreference overwrites
		// both.
		java.util.Arrays.fill(priorities, UNNECESSARY);
	}

	public void setPreference(int preference, Object object, int priority)
	{
		objects[preference] = object;
		priorities[preference] = priority;
	}

	/**
	 * @return the value of the preference, or null
	 */
	public Object getPreferenceObject(int preference)
	{
		return objects[preference];
	}

	public int getPreferencePriority(int preference)
	{
		return priorities[preference];
	}
}
