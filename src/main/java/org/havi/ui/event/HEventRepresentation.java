/*
 * Immutable holder of a key's colour, text and symbol, any of which may be null; the
 * package-private constructor lets only this package build one.
 */
package org.havi.ui.event;

import java.awt.Color;
import java.awt.Image;

/**
 * How a key is shown to the user: a colour, a text, a symbol, or none of them.
 */
public class HEventRepresentation
{
	private final Color color;

	private final String string;

	private final Image symbol;

	HEventRepresentation(Color color, String string, Image symbol)
	{
		this.color = color;
		this.string = string;
		this.symbol = symbol;
	}

	public Color getColor()
	{
		return color;
	}

	public String getString()
	{
		return string;
	}

	public Image getSymbol()
	{
		return symbol;
	}
}
