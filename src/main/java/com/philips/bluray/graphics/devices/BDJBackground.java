package com.philips.bluray.graphics.devices;

import java.awt.Color;

/**
 * The background plane of the player, which shows a single colour.
 */
public class BDJBackground
{
	private static final BDJBackground instance = new BDJBackground();

	private Color color = new Color(0, true);

	private BDJBackground()
	{
	}

	public static BDJBackground getInstance()
	{
		return instance;
	}

	public synchronized void setColor(Color color)
	{
		this.color = color;
	}
}
