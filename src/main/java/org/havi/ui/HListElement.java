/*
 * A list item of an icon and a label; the one-argument constructor leaves the icon null.
 */
package org.havi.ui;

import java.awt.Image;

/**
 * An item of an HListGroup: a label, an icon, or both.
 */
public class HListElement
{
	private final String label;

	private final Image icon;

	public HListElement(String label)
	{
		this(null, label);
	}

	public HListElement(Image icon, String label)
	{
		this.icon = icon;
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}

	public Image getIcon()
	{
		return icon;
	}
}
