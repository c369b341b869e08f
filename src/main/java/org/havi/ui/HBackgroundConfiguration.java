/*
 * Describes a background configuration by the screen values that HScreenConfiguration keeps, plus
 * whether its single colour can change. The still image preference is answered by whether this
 * object is an HStillImageBackgroundConfiguration. has answers the two background keys itself and
 * passes any other key to the base. The compatibility check and the unmatched count both go to the
 * base's isCompatible and unmatchedCount.
 */
package org.havi.ui;

import java.awt.Dimension;

/**
 * A configuration of the background device: a single colour, or (as
 * HStillImageBackgroundConfiguration) a still image.
 */
public class HBackgroundConfiguration extends HScreenConfiguration
{
	private final boolean changeableSingleColor;

	HBackgroundConfiguration(boolean flickerFilter, boolean interlaced, Dimension pixelAspectRatio, Dimension pixelResolution, HScreenRectangle screenArea, boolean changeableSingleColor, HBackgroundDevice device)
	{
		super(flickerFilter, interlaced, pixelAspectRatio, pixelResolution, screenArea);
		this.changeableSingleColor = changeableSingleColor;
	}

	/**
	 * Returns this configuration's value for one template preference; any key other than the two
	 * background ones goes to HScreenConfiguration.has.
	 */
	Boolean has(int preference, HScreenConfigTemplate template)
	{
		switch (preference)
		{
		case HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR:
			return Boolean.valueOf(changeableSingleColor);
		case HBackgroundConfigTemplate.STILL_IMAGE:
			return Boolean.valueOf(this instanceof HStillImageBackgroundConfiguration);
		default:
			return super.has(preference, template);
		}
	}

	public HBackgroundConfigTemplate getConfigTemplate()
	{
		// describe fills in the base screen preferences first; the two background preferences are
		// then added from this configuration's own values, through require.
		HBackgroundConfigTemplate template = (HBackgroundConfigTemplate) describe(new HBackgroundConfigTemplate());
		template.setPreference(HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR, require(changeableSingleColor));
		template.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, require(this instanceof HStillImageBackgroundConfiguration));
		return template;
	}

	boolean isBackgroundCompatibleConfiguration(HScreenConfigTemplate template)
	{
		return isCompatible(template);
	}

	int getUnmatchedCountForHBackgroundConfigTemplate(HBackgroundConfigTemplate template)
	{
		return unmatchedCount(template);
	}
}
