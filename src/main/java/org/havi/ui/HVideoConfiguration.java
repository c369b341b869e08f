/*
 * A video screen configuration that adds one property, keepResolution, to the screen
 * configuration's fields. It answers the KEEP_RESOLUTION preference itself and leaves every other
 * preference to the superclass. It describes itself as a BDVideoConfigTemplate, since that
 * template class carries KEEP_RESOLUTION.
 */
package org.havi.ui;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;

/**
 * A configuration of the video device, with whether the graphics keep their resolution.
 */
public class HVideoConfiguration extends HScreenConfiguration
{
	private final boolean keepResolution;

	/**
	 * The configuration of video that does not contribute to the display.
	 */
	HVideoConfiguration()
	{
		// Every flag is false and every dimension, area and device is null.
		this(false, false, null, null, null, false, null);
	}

	HVideoConfiguration(boolean flickerFilter, boolean interlaced, Dimension pixelAspectRatio, Dimension pixelResolution, HScreenRectangle screenArea, boolean keepResolution, HVideoDevice device)
	{
		super(flickerFilter, interlaced, pixelAspectRatio, pixelResolution, screenArea);
		this.keepResolution = keepResolution;
	}

	public boolean getKeepResolution()
	{
		return keepResolution;
	}

	Boolean has(int preference, HScreenConfigTemplate template)
	{
		// KEEP_RESOLUTION gets a definite Boolean from the flag; every other preference goes to
		// the superclass's matching.
		return (preference == BDVideoConfigTemplate.KEEP_RESOLUTION) ? Boolean.valueOf(keepResolution) : super.has(preference, template);
	}

	public HVideoConfigTemplate getConfigTemplate()
	{
		// describe fills the superclass's properties into a BDVideoConfigTemplate, the class that
		// can hold KEEP_RESOLUTION; the cast only narrows to the declared return type.
		HVideoConfigTemplate template = (HVideoConfigTemplate) describe(new BDVideoConfigTemplate());
		template.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, require(keepResolution));
		return template;
	}

	boolean isVideoCompatibleConfiguration(HScreenConfigTemplate template)
	{
		return isCompatible(template);
	}

	int getUnmatchedCount(HVideoConfigTemplate template)
	{
		return unmatchedCount(template);
	}
}
