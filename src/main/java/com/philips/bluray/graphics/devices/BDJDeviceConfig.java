/*
 * A value object describing a plane configuration; it is copied with clone and compared with
 * equals, and its native methods move it to and from the player. Callers set the resolution types
 * and modes, check isValidConfiguration, and then call nativeSetConfiguration.
 * nativeGetConfiguration works the other way and fills the fields from the player. The changed
 * flags travel with a configuration in device events but take no part in equality.
 */
package com.philips.bluray.graphics.devices;

import java.awt.Dimension;

/**
 * A configuration of the player's planes: the resolution types of the graphics, video and
 * background planes (1 1920x1080, 2 1280x720, 3 standard definition, 4 720x576, 5 720x480,
 * 6 960x540), interlaced or progressive, a still image background, whether the graphics keep
 * their resolution on a video change, and which planes a change touched.
 * <p>
 * The player takes a configuration where video and background have one resolution, and the
 * graphics the same one or 960x540 over 1920x1080 video.
 */
public class BDJDeviceConfig implements Cloneable
{
	/**
	 * All three resolutions start at type 1, so a new object is 1920x1080 progressive throughout,
	 * which isValidConfiguration accepts.
	 */
	private int graphicsResolution = 1;

	private int videoResolution = 1;

	private int backgroundResolution = 1;

	private boolean interlacedDisplay = false;

	private boolean backgroundStillImage = false;

	private boolean keepResolution = false;

	/**
	 * These three flags record which planes a change touched; equals and hashCode ignore them.
	 */
	private boolean graphicsChanged = false;

	private boolean videoChanged = false;

	private boolean backgroundChanged = false;

	public BDJDeviceConfig()
	{
	}

	public int getGraphicsResolution()
	{
		return graphicsResolution;
	}

	public void setGraphicsResolution(int resolution)
	{
		graphicsResolution = resolution;
	}

	public int getVideoResolution()
	{
		return videoResolution;
	}

	public void setVideoResolution(int resolution)
	{
		videoResolution = resolution;
	}

	public int getBackgroundResolution()
	{
		return backgroundResolution;
	}

	public void setBackgroundResolution(int resolution)
	{
		backgroundResolution = resolution;
	}

	public boolean isInterlacedDisplay()
	{
		return interlacedDisplay;
	}

	public void setInterlacedDisplay(boolean interlaced)
	{
		interlacedDisplay = interlaced;
	}

	public boolean isBackgroundStillImage()
	{
		return backgroundStillImage;
	}

	public void setBackgroundStillImage(boolean stillImage)
	{
		backgroundStillImage = stillImage;
	}

	public boolean isKeepResolution()
	{
		return keepResolution;
	}

	public void setKeepResolution(boolean keep)
	{
		keepResolution = keep;
	}

	public boolean isGraphicsChanged()
	{
		return graphicsChanged;
	}

	public void setGraphicsChanged(boolean changed)
	{
		graphicsChanged = changed;
	}

	public boolean isVideoChanged()
	{
		return videoChanged;
	}

	public void setVideoChanged(boolean changed)
	{
		videoChanged = changed;
	}

	public boolean isBackgroundChanged()
	{
		return backgroundChanged;
	}

	public void setBackgroundChanged(boolean changed)
	{
		backgroundChanged = changed;
	}

	public boolean isValidConfiguration()
	{
		// Only types 1, 2, 4 and 5 are valid for video; types 3 and 6 never are.
		boolean video = videoResolution == 1 || videoResolution == 2 || videoResolution == 4 || videoResolution == 5;
		// Example: graphics 6, video 1, background 1 is valid. Graphics 6 over video 2 fails, and
		// so does background 2 under video 1.
		return video && backgroundResolution == videoResolution
			&& (graphicsResolution == videoResolution || graphicsResolution == 6 && videoResolution == 1);
	}

	/**
	 * @return the size of the plane of a resolution type; standard definition and unknown types
	 *         are 720x576
	 */
	public static Dimension getDimension(int resolution)
	{
		// Types 3 and 4 both fall to the default case, so both give 720x576.
		switch (resolution)
		{
		case 1:
			return new Dimension(1920, 1080);
		case 2:
			return new Dimension(1280, 720);
		case 5:
			return new Dimension(720, 480);
		case 6:
			return new Dimension(960, 540);
		default:
			return new Dimension(720, 576);
		}
	}

	public Object clone() throws CloneNotSupportedException
	{
		// All fields are primitives, so the shallow copy made by Object.clone is a full,
		// independent copy.
		return super.clone();
	}

	/**
	 * Equal configurations have the same resolutions and modes; which planes changed is not
	 * compared.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof BDJDeviceConfig))
		{
			return false;
		}
		BDJDeviceConfig c = (BDJDeviceConfig) other;
		return c.graphicsResolution == graphicsResolution && c.videoResolution == videoResolution
			&& c.backgroundResolution == backgroundResolution && c.interlacedDisplay == interlacedDisplay
			&& c.backgroundStillImage == backgroundStillImage && c.keepResolution == keepResolution;
	}

	public int hashCode()
	{
		// Uses only the resolutions, which equals also compares, so equal objects hash alike.
		// Example: graphics 6, video 1, background 1 gives 611.
		return graphicsResolution * 100 + videoResolution * 10 + backgroundResolution;
	}

	/**
	 * Sets the player's planes to this configuration.
	 *
	 * @return false when the player does not take it
	 */
	native boolean nativeSetConfiguration();

	/**
	 * Reads the player's current plane configuration into this object.
	 */
	native void nativeGetConfiguration();

	/**
	 * Puts the player's planes back to the default configuration.
	 */
	public native void nativeReset();
}
