/*
 * Gives static native entry points into the player; the private constructor keeps the class from
 * being instantiated. The stream type codes in the class comment apply to every streamType
 * argument. selectStreamNumber and selectDefaultStream act on the current play item, while
 * getNumberOfStreams looks up any play item of the disc by playlist and play item id.
 * registerMediaTimeEvent arms one notification per id, which lasts until the playlist is
 * deallocated.
 */
package com.philips.bluray.media.util;

/**
 * The player's media functions that belong to no single control: the streams of the presentation
 * and the media-time registrations. Stream type codes: 0 primary video, 1 secondary video, 2
 * primary audio, 3 secondary audio, 4 subtitles.
 */
public class MediaNativeLayer
{
	private MediaNativeLayer()
	{
	}

	/**
	 * @return true while a secondary video (picture in picture) is shown
	 */
	public static native boolean isSecondaryVideoPresent();

	/**
	 * Asks the player to raise a MediaTimeNativeEvent with the id when playback passes the media
	 * time; the same id again replaces the earlier registration. The player forgets its
	 * registrations when its playlist is deallocated.
	 *
	 * @param millis the media time, in milliseconds
	 */
	public static native void registerMediaTimeEvent(int id, long millis);

	/**
	 * Selects a stream of the current play item: the player sets its register (PSR 1, 2 or 14).
	 *
	 * @return 0, or -1 when the play item has no such stream
	 */
	public static native int selectStreamNumber(int streamType, int number);

	/**
	 * The player selects its default stream of the type: the first of the play item, or none.
	 */
	public static native void selectDefaultStream(int streamType);

	/**
	 * @return the number of streams of the type in the stream table of a play item of the disc,
	 *         or -1 when there is no such play item
	 */
	public static native int getNumberOfStreams(int playListId, int playItemId, int streamType);
}
