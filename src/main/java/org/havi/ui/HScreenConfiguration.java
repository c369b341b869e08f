/*
 * Describes one fixed configuration of a screen device and matches it against templates.
 * isCompatible and unmatchedCount walk the same preferences through has, which tells whether the
 * configuration has each one. describe goes the other way and writes a template that this
 * configuration is compatible with. require turns a feature flag into REQUIRED or REQUIRED_NOT for
 * templates built elsewhere in the package.
 */
package org.havi.ui;

import java.awt.Dimension;

/**
 * A configuration of a screen device: resolution, pixel aspect ratio, screen area, interlacing
 * and flicker filtering. It is compatible with a template when it has every REQUIRED
 * preference and no REQUIRED_NOT one; each PREFERRED preference it lacks and PREFERRED_NOT one it
 * has is unmatched. Preferences without a value are not considered.
 */
public class HScreenConfiguration
{
	private final boolean flickerFilter;

	private final boolean interlaced;

	private final Dimension pixelAspectRatio;

	private final Dimension pixelResolution;

	private final HScreenRectangle screenArea;

	HScreenConfiguration(boolean flickerFilter, boolean interlaced, Dimension pixelAspectRatio, Dimension pixelResolution, HScreenRectangle screenArea)
	{
		this.flickerFilter = flickerFilter;
		this.interlaced = interlaced;
		this.pixelAspectRatio = pixelAspectRatio;
		this.pixelResolution = pixelResolution;
		this.screenArea = screenArea;
	}

	public boolean getInterlaced()
	{
		return interlaced;
	}

	public Dimension getPixelResolution()
	{
		// A copy is returned, so callers cannot change the stored resolution.
		return (pixelResolution == null) ? null : new Dimension(pixelResolution);
	}

	/**
	 * @return whether this configuration has the preference of the template, or null when the
	 *         preference does not apply to it or has no value
	 */
	Boolean has(int preference, HScreenConfigTemplate template)
	{
		// The flags are read from the configuration alone, since templates give them no value; for
		// the values, the template's object is compared with equals.
		switch (preference)
		{
		case HScreenConfigTemplate.INTERLACED_DISPLAY:
			return Boolean.valueOf(interlaced);
		case HScreenConfigTemplate.FLICKER_FILTERING:
			return Boolean.valueOf(flickerFilter);
		case HScreenConfigTemplate.PIXEL_ASPECT_RATIO:
			return equal(template.getPreferenceObject(preference), pixelAspectRatio);
		case HScreenConfigTemplate.PIXEL_RESOLUTION:
			return equal(template.getPreferenceObject(preference), pixelResolution);
		case HScreenConfigTemplate.SCREEN_RECTANGLE:
			return equal(template.getPreferenceObject(preference), screenArea);
		default:
			// Indices with no case here, such as 6 and 10 to 16, count as not applying and are
			// skipped by the loops.
			return null;
		}
	}

	private static Boolean equal(Object wanted, Object value)
	{
		// The wanted value's equals decides, so a Dimension in the template matches a Dimension of
		// the same width and height.
		return (wanted == null) ? null : Boolean.valueOf(wanted.equals(value));
	}

	boolean isCompatible(HScreenConfigTemplate template)
	{
		// The loop starts at INTERLACED_DISPLAY, so the ZERO_ impact preferences, 1 to 3, are
		// never tested here.
		for (int p = HScreenConfigTemplate.INTERLACED_DISPLAY; p < HScreenConfigTemplate.PREFERENCES; p++)
		{
			Boolean has = has(p, template);
			int priority = template.getPreferencePriority(p);
			// Example: INTERLACED_DISPLAY REQUIRED against a progressive configuration makes has
			// false, so the configuration is incompatible; PREFERRED and DONT_CARE never fail
			// here.
			if (has != null && (priority == HScreenConfigTemplate.REQUIRED && !has.booleanValue()
				|| priority == HScreenConfigTemplate.REQUIRED_NOT && has.booleanValue()))
			{
				return false;
			}
		}
		return true;
	}

	int unmatchedCount(HScreenConfigTemplate template)
	{
		int count = 0;
		for (int p = HScreenConfigTemplate.INTERLACED_DISPLAY; p < HScreenConfigTemplate.PREFERENCES; p++)
		{
			Boolean has = has(p, template);
			int priority = template.getPreferencePriority(p);
			// Example: PIXEL_RESOLUTION PREFERRED at 1280x720 against a 1920x1080 configuration
			// adds one; REQUIRED priorities are left to isCompatible.
			if (has != null && (priority == HScreenConfigTemplate.PREFERRED && !has.booleanValue()
				|| priority == HScreenConfigTemplate.PREFERRED_NOT && has.booleanValue()))
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * Fills a template that describes this configuration: its features REQUIRED or REQUIRED_NOT,
	 * its values REQUIRED.
	 */
	HScreenConfigTemplate describe(HScreenConfigTemplate template)
	{
		// The flags go in as priorities alone, because has reads them from the configuration and
		// not from a template value.
		template.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, require(interlaced));
		template.setPreference(HScreenConfigTemplate.FLICKER_FILTERING, require(flickerFilter));
		template.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, pixelAspectRatio, HScreenConfigTemplate.REQUIRED);
		template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, pixelResolution, HScreenConfigTemplate.REQUIRED);
		template.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, screenArea, HScreenConfigTemplate.REQUIRED);
		return template;
	}

	static int require(boolean feature)
	{
		return feature ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT;
	}
}
