/*
 * A StreamSelectControl fixed to stream type 4, subtitles; it inherits all of its selection logic
 * from that base class.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.SubtitlingControl;

/**
 * Selects the subtitle stream.
 */
public class SubtitlingControlImpl extends StreamSelectControl implements SubtitlingControl
{
	public SubtitlingControlImpl(Handler handler)
	{
		super(handler, 4);
	}
}
