/*
 * Implements the device hooks for a playlist on the video decoder through native calls in
 * milliseconds. Realize only asks for the duration, and a negative answer means the playlist does
 * not exist. Prefetch loads the playlist at the clock's media time and holds the decoder until
 * deallocate. While started, the media time comes from the decoder, and otherwise from the clock.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.player.PlayerContext;

import javax.media.Controller;
import javax.media.Duration;
import javax.media.Time;

import org.bluray.net.BDLocator;

/**
 * The state and device of a playlist player: the player's video decoder plays the playlist the
 * locator names. Media times go to and come from the decoder in milliseconds.
 */
public class PlayListPlayerContext extends PlayerContext
{
	/** The duration of the playlist in milliseconds, known once realized. */
	private long duration = -1;

	BDLocator getPlayList()
	{
		return locator;
	}

	protected boolean deviceRealize()
	{
		duration = nativeGetDuration(locator.getPlayListId());
		return duration >= 0;
	}

	protected boolean devicePrefetch()
	{
		// The load uses the clock's media time, so a media time set before prefetch is kept. For
		// example, 90,000,000,000 ns loads at 90,000 ms.
		return nativePrefetch(locator.getPlayListId(), clock.getMediaNanoseconds() / 1000000L) == 0;
	}

	protected void deviceStart(long mediaNanos, float rate)
	{
		nativeStart(mediaNanos / 1000000L, rate);
	}

	protected long deviceStop()
	{
		// The value comes back in whole milliseconds, so the part below a millisecond is lost both
		// ways.
		return nativeStop() * 1000000L;
	}

	protected void deviceSetMediaTime(long mediaNanos)
	{
		nativeSetMediaTime(mediaNanos / 1000000L);
	}

	protected void deviceDeallocate()
	{
		nativeDeallocate();
	}

	protected Time getDuration()
	{
		return (duration < 0) ? Duration.DURATION_UNKNOWN : new Time(duration * 1000000L);
	}

	/**
	 * While started, the decoder's media time.
	 */
	protected long getMediaNanoseconds()
	{
		return (getStateCode() == Controller.Started) ? nativeGetMediaTime() * 1000000L : super.getMediaNanoseconds();
	}

	/**
	 * The decoder stops at the media time and calls onStopTimeReached; -1 clears it.
	 */
	void watchStopTime(long millis)
	{
		nativeSetStopTime(millis);
	}

	/**
	 * @return the duration of the playlist in milliseconds, or -1 when the disc has no such playlist
	 */
	private native long nativeGetDuration(int playListId);

	/**
	 * The decoder loads the playlist at the media time and is this player's until deallocated;
	 * it calls onEndOfMedia when it plays to the end.
	 *
	 * @return 0, or -1 when the playlist cannot be loaded
	 */
	private native int nativePrefetch(int playListId, long fromMillis);

	private native void nativeStart(long fromMillis, float rate);

	/**
	 * @return the media time it stopped at
	 */
	private native long nativeStop();

	private native long nativeGetMediaTime();

	private native void nativeSetMediaTime(long millis);

	private native void nativeSetStopTime(long millis);

	private native void nativeDeallocate();
}
