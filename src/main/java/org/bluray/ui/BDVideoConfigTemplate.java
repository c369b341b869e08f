/*
 * HVideoConfigTemplate extended with one more preference constant and a copy constructor.
 */
package org.bluray.ui;

import org.havi.ui.HVideoConfigTemplate;

/**
 * The wishes for a video configuration of a Blu-ray player, with KEEP_RESOLUTION: whether the
 * graphics keep their resolution when the video changes.
 */
public class BDVideoConfigTemplate extends HVideoConfigTemplate
{
	/**
	 * Defined next to the preference constants inherited from HVideoConfigTemplate.
	 */
	public static final int KEEP_RESOLUTION = 16;

	public BDVideoConfigTemplate()
	{
	}

	/**
	 * A copy of the preferences of another template.
	 */
	public BDVideoConfigTemplate(HVideoConfigTemplate other)
	{
		// The superclass constructor copies the other template's preferences.
		super(other);
	}
}
