/*
 * Applies a VideoTransformation to background video. Callers can ask for the closest supported
 * transformation before setting one.
 */
package org.dvb.media;

/**
 * Presents the video in the background (video) plane with a video transformation.
 */
public interface BackgroundVideoPresentationControl extends VideoPresentationControl
{
	/**
	 * @return true when the transformation was applied
	 */
	boolean setVideoTransformation(VideoTransformation transformation);

	VideoTransformation getVideoTransformation();

	/**
	 * Returns the nearest transformation the control supports, without applying it.
	 */
	VideoTransformation getClosestMatch(VideoTransformation transformation);
}
