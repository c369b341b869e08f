/*
 * A StreamSelectControl fixed to stream type 3, the secondary audio; it inherits all of its
 * selection logic from that base class.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.SecondaryAudioControl;

/**
 * Selects the secondary audio stream.
 */
public class SecondaryAudioControlImpl extends StreamSelectControl implements SecondaryAudioControl
{
	public SecondaryAudioControlImpl(Handler handler)
	{
		super(handler, 3);
	}
}
