/*
 * Adds no state or behaviour of its own; only its type sets a still-image background configuration
 * apart from the others.
 */
package org.havi.ui;

import java.awt.Dimension;

/**
 * A configuration of the background device that shows a still image.
 */
public class HStillImageBackgroundConfiguration extends HBackgroundConfiguration
{
	/**
	 * Package-private, so only code in this package creates these.
	 */
	HStillImageBackgroundConfiguration(boolean flickerFilter, boolean interlaced, Dimension pixelAspectRatio, Dimension pixelResolution, HScreenRectangle screenArea, boolean changeableSingleColor, HBackgroundDevice device)
	{
		super(flickerFilter, interlaced, pixelAspectRatio, pixelResolution, screenArea, changeableSingleColor, device);
	}
}
