/*
 * A template of wishes for a background configuration. It adds preference keys 10 and 11 to those
 * of HScreenConfigTemplate, and its copy constructor copies through the base.
 */
package org.havi.ui;

/**
 * The wishes for a configuration of the background device.
 */
public class HBackgroundConfigTemplate extends HScreenConfigTemplate
{
	public static final int CHANGEABLE_SINGLE_COLOR = 10;

	public static final int STILL_IMAGE = 11;

	public HBackgroundConfigTemplate()
	{
	}

	public HBackgroundConfigTemplate(HBackgroundConfigTemplate other)
	{
		super(other);
	}
}
