/*
 * Describes a graphics configuration by the screen values of HScreenConfiguration alone. Its
 * template, both compatibility checks and the unmatched count all go to the base's describe,
 * isCompatible and unmatchedCount.
 */
package org.havi.ui;

import java.awt.Dimension;

/**
 * A configuration of the graphics device.
 */
public class HGraphicsConfiguration extends HScreenConfiguration
{
	HGraphicsConfiguration(boolean flickerFilter, boolean interlaced, Dimension pixelAspectRatio, Dimension pixelResolution, HScreenRectangle screenArea, HGraphicsDevice device)
	{
		super(flickerFilter, interlaced, pixelAspectRatio, pixelResolution, screenArea);
	}

	public HGraphicsConfigTemplate getConfigTemplate()
	{
		return (HGraphicsConfigTemplate) describe(new HGraphicsConfigTemplate());
	}

	boolean isScreenCompatibleConfiguration(HGraphicsConfigTemplate template)
	{
		return isCompatible(template);
	}

	/**
	 * Gives the same answer as isScreenCompatibleConfiguration, but accepts any screen template.
	 */
	boolean isGraphicsCompatibleConfiguration(HScreenConfigTemplate template)
	{
		return isCompatible(template);
	}

	int getUnmatchedCount(HGraphicsConfigTemplate template)
	{
		return unmatchedCount(template);
	}
}
