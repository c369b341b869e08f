/*
 * One shared object for the background plane colour; setColor accepts any colour and changes no
 * state.
 */
package com.philips.bluray.graphics.devices;

import java.awt.Color;

/**
 * The background plane of the player, which shows a single colour. Nothing reads the colour back,
 * so it is not kept.
 */
public class BDJBackground
{
	private static final BDJBackground instance = new BDJBackground();

	private BDJBackground()
	{
	}

	public static BDJBackground getInstance()
	{
		return instance;
	}

	public void setColor(Color color)
	{
	}
}
