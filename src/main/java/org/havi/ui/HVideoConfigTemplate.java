/*
 * A template of wishes for the video device that adds no preferences of its own; its copy helper
 * keeps the Blu-ray subclass when copying.
 */
package org.havi.ui;

import org.bluray.ui.BDVideoConfigTemplate;

/**
 * The wishes for a configuration of the video device.
 */
public class HVideoConfigTemplate extends HScreenConfigTemplate
{
	public HVideoConfigTemplate()
	{
	}

	protected HVideoConfigTemplate(HVideoConfigTemplate other)
	{
		super(other);
	}

	/**
	 * @return a copy of the template, of the same class
	 */
	static HVideoConfigTemplate newInstance(HVideoConfigTemplate template)
	{
		// Copying through the matching constructor keeps a BDVideoConfigTemplate a
		// BDVideoConfigTemplate.
		return (template instanceof BDVideoConfigTemplate) ? new BDVideoConfigTemplate(template) : new HVideoConfigTemplate(template);
	}
}
