/*
 * A colour with an alpha component; both constructors pass straight to java.awt.Color.
 */
package org.dvb.ui;

import java.awt.Color;

/**
 * A colour with alpha.
 */
public class DVBColor extends Color
{
	public DVBColor(int r, int g, int b, int a)
	{
		super(r, g, b, a);
	}

	public DVBColor(int argb, boolean hasAlpha)
	{
		// With hasAlpha false, Color ignores the top byte and makes the colour opaque.
		super(argb, hasAlpha);
	}
}
