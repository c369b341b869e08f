/*
 * Builds the playlist player from a playlist context, a simple clock, a control factory over the
 * twelve playlist controls and a listener manager of its own. Manager makes it through the public
 * no-argument constructor.
 */
package com.philips.bluray.media.content.video.bd;

import com.philips.bluray.media.controls.BackgroundVideoPresentationControlImpl;
import com.philips.bluray.media.controls.DVBMediaSelectControlImpl;
import com.philips.bluray.media.controls.MediaTimeEventControlImpl;
import com.philips.bluray.media.controls.OverallGainControlImpl;
import com.philips.bluray.media.controls.PanningControlImpl;
import com.philips.bluray.media.controls.PiPControlImpl;
import com.philips.bluray.media.controls.PlayListChangeControlImpl;
import com.philips.bluray.media.controls.PrimaryAudioControlImpl;
import com.philips.bluray.media.controls.PrimaryGainControlImpl;
import com.philips.bluray.media.controls.SecondaryAudioControlImpl;
import com.philips.bluray.media.controls.SecondaryGainControlImpl;
import com.philips.bluray.media.controls.SubtitlingControlImpl;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.player.content.PlayListHandler;
import com.philips.bluray.media.player.content.PlayListPlayerContext;

/**
 * The JMF player of the content type video/bd, the playlists of the disc, as Manager makes it.
 */
public class Handler extends PlayListHandler
{
	/**
	 * The controls of a playlist player. The overall gain control comes first: the gain controls
	 * look it up when they are made.
	 */
	private static final Class[] CONTROLS = { OverallGainControlImpl.class, PrimaryGainControlImpl.class,
		SecondaryGainControlImpl.class, PanningControlImpl.class, DVBMediaSelectControlImpl.class,
		BackgroundVideoPresentationControlImpl.class, MediaTimeEventControlImpl.class, PlayListChangeControlImpl.class,
		PiPControlImpl.class, PrimaryAudioControlImpl.class, SecondaryAudioControlImpl.class, SubtitlingControlImpl.class };

	public Handler()
	{
		// Every construction makes new parts, so no two players share the context, clock, control
		// factory or listener manager passed here.
		super(new PlayListPlayerContext(), new SimpleClock(), new ControlFactory(CONTROLS), new PlayerListenerManager());
	}
}
