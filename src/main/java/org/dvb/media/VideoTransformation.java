/*
 * Holds one video transformation as three final values: the clip rectangle, the two scaling
 * factors in one array, and the position. A package-visible pan and scan flag sits beside them,
 * which a subclass sets after construction.
 */
package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

/**
 * A transformation of the video: the region of the decoded video shown (clip, in its pixels),
 * the horizontal and vertical scaling factors, and the position of its top left corner,
 * normalised.
 */
public class VideoTransformation
{
	private final Rectangle clipRect;

	private final float[] scaling;

	private final HScreenPoint location;

	/**
	 * Set for the transformations of the pan and scan format conversion.
	 */
	boolean panAndScan = false;

	public VideoTransformation(Rectangle clipRect, float horizontalScalingFactor, float verticalScalingFactor,
		HScreenPoint location)
	{
		this.clipRect = clipRect;
		// The array is always two elements long, with the horizontal factor first.
		// getScalingFactors returns this array itself, so writing into the result changes the
		// transformation.
		this.scaling = new float[] { horizontalScalingFactor, verticalScalingFactor };
		this.location = location;
	}

	/**
	 * @return the clip region, or null when the whole video is shown
	 */
	public Rectangle getClipRegion()
	{
		// A null clip comes only from the constructor argument, as VideoTransformationPlatform
		// passes it.
		return clipRect;
	}

	/**
	 * @return the horizontal and vertical scaling factors
	 */
	public float[] getScalingFactors()
	{
		return scaling;
	}

	public HScreenPoint getVideoPosition()
	{
		return location;
	}

	public boolean isPanAndScan()
	{
		return panAndScan;
	}
}
