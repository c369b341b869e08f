/*
 * A StreamSelectControl fixed to stream type 1, the secondary video; it inherits all of its
 * selection logic.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PiPControl;

/**
 * Selects the secondary video stream; 255 selects none.
 */
public class PiPControlImpl extends StreamSelectControl implements PiPControl
{
	public PiPControlImpl(Handler handler)
	{
		super(handler, 1);
	}
}
