/*
 * A StreamSelectControl fixed to stream type 2, the primary audio; it inherits all of its
 * selection logic from that base class.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PrimaryAudioControl;

/**
 * Selects the primary audio stream.
 */
public class PrimaryAudioControlImpl extends StreamSelectControl implements PrimaryAudioControl
{
	public PrimaryAudioControlImpl(Handler handler)
	{
		super(handler, 2);
	}
}
