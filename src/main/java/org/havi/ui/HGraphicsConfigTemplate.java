/*
 * A template of wishes for a graphics configuration, whose copy constructor copies through
 * HScreenConfigTemplate.
 */
package org.havi.ui;

/**
 * The wishes for a configuration of the graphics device.
 */
public class HGraphicsConfigTemplate extends HScreenConfigTemplate
{
	public HGraphicsConfigTemplate()
	{
	}

	public HGraphicsConfigTemplate(HGraphicsConfigTemplate other)
	{
		super(other);
	}
}
