/*
 * Builds the sound player from a PCM player context, a simple clock, a control factory over the
 * three sound controls and a listener manager of its own.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.media.controls.InteractiveAudioGainControlImpl;
import com.philips.bluray.media.controls.InteractiveAudioPanningControlImpl;
import com.philips.bluray.media.controls.OverallGainControlImpl;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.player.content.AudioPcmHandler;
import com.philips.bluray.media.player.content.AudioPcmPlayerContext;

/**
 * The JMF player of the content type audio/pcm, the sounds of the disc and of its JARs, as
 * Manager makes it.
 */
public class Handler extends AudioPcmHandler
{
	/**
	 * The controls of a sound player. The overall gain control comes first: the gain control
	 * looks it up when it is made.
	 */
	private static final Class[] CONTROLS = { OverallGainControlImpl.class, InteractiveAudioGainControlImpl.class,
		InteractiveAudioPanningControlImpl.class };

	/**
	 * JMF's Manager makes handlers through the public no-argument constructor, so each call builds
	 * a separate player with fresh parts.
	 */
	public Handler()
	{
		super(new AudioPcmPlayerContext(), new SimpleClock(), new ControlFactory(CONTROLS), new PlayerListenerManager(), null);
	}
}
