/*
 * Declares a JMF control over video presentation. It reports the decoded size and the presented
 * size, and the active and total video areas, each both as an HScreenRectangle and on the screen.
 * It also covers clipping, with a setter that returns a Rectangle, and the scaling and positioning
 * the decoder can do.
 */
package org.dvb.media;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Control;

import org.havi.ui.HScreenRectangle;

/**
 * Where and how large the decoded video is presented.
 */
public interface VideoPresentationControl extends Control
{
	/** The size of the decoded video. */
	Dimension getInputVideoSize();

	/** The size the video is presented at. */
	Dimension getVideoSize();

	HScreenRectangle getActiveVideoArea();

	HScreenRectangle getActiveVideoAreaOnScreen();

	HScreenRectangle getTotalVideoArea();

	HScreenRectangle getTotalVideoAreaOnScreen();

	boolean supportsClipping();

	Rectangle setClipRegion(Rectangle clipRect);

	Rectangle getClipRegion();

	/** The minimum and maximum of arbitrary horizontal scaling, empty when not supported. */
	float[] supportsArbitraryHorizontalScaling();

	/** The minimum and maximum of arbitrary vertical scaling, empty when not supported. */
	float[] supportsArbitraryVerticalScaling();

	/**
	 * These are the fixed scaling factors, as opposed to the arbitrary ranges reported above.
	 */
	float[] getHorizontalScalingFactors();

	float[] getVerticalScalingFactors();

	byte getPositioningCapability();
}
