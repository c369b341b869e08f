/*
 * Turns a stream type code, fixed by each subclass, into calls on MediaNativeLayer:
 * selectDefaultLanguage passes only the type, while selectStreamNumber passes the type and the
 * number and maps a nonzero status to StreamNotAvailableException.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaNativeLayer;

import org.bluray.media.StreamNotAvailableException;

/**
 * Selects the stream of one stream type in the player; the player keeps the stream numbers in its
 * registers (PSR 1, 2 and 14).
 */
abstract class StreamSelectControl extends GenericControl
{
	/**
	 * One of the stream type codes: 1 secondary video, 2 primary audio, 3 secondary audio, 4
	 * subtitles.
	 */
	private final int streamType;

	StreamSelectControl(Handler handler, int streamType)
	{
		super(handler);
		this.streamType = streamType;
	}

	/**
	 * The player takes its default stream: the first of the play item, or none when it has none.
	 */
	public void selectDefaultLanguage()
	{
		MediaNativeLayer.selectDefaultStream(streamType);
	}

	public void selectStreamNumber(int num) throws StreamNotAvailableException
	{
		// Any nonzero status counts as failure, and the number is not range-checked here. For
		// example, selectStreamNumber(5) on subtitles with a nonzero status throws "stream 5 of
		// type 4 is not in the current play item".
		if (MediaNativeLayer.selectStreamNumber(streamType, num) != 0)
		{
			throw new StreamNotAvailableException("stream " + num + " of type " + streamType
				+ " is not in the current play item");
		}
	}
}
