/*
 * Binds a playlist player to a PlayListPlayerContext. The constructor adds it to the video player
 * manager, and unregisterPlayer, called from the context's close, removes it. validateDataSource
 * accepts only a bd DataSource of the playlist content type whose locator names a playlist. The
 * stop time is handed to the decoder in milliseconds instead of being timed in Java.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.player.AbstractPlayer;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceMediaHandler;

import org.bluray.net.BDLocator;

/**
 * The player of a playlist of the disc (bd://...PLAYLIST:nnnnn), a video player.
 */
public class PlayListHandler extends AbstractPlayer implements Handler, ServiceMediaHandler
{
	/** The content type of the bd DataSource for a playlist. */
	public static final String CONTENT_TYPE = "video/bd";

	public PlayListHandler(PlayListPlayerContext context, SimpleClock clock, ControlFactory controlFactory,
		PlayerListenerManager playerListenerManager)
	{
		super(context, clock, controlFactory, playerListenerManager);
		// Registration happens at construction, so the player is listed from its creation until
		// close.
		PlayerManagerFactory.getInstance().getVideoPlayerManager().registerPlayer(this);
	}

	public String toString()
	{
		return "playlist Handler(" + getPlaylist() + ")";
	}

	public BDLocator getPlaylist()
	{
		return ((PlayListPlayerContext) context).getPlayList();
	}

	/**
	 * A playlist player has no sound player in the mixer.
	 */
	public int getPlayerId()
	{
		return -1;
	}

	public Locator[] getServiceContentLocators()
	{
		return new Locator[] { getPlaylist() };
	}

	public void addInternalControllerListener(ControllerListener listener)
	{
		super.addInternalListener(listener);
	}

	public void removeInternalControllerListener(ControllerListener listener)
	{
		super.removeInternalListener(listener);
	}

	public void postEvent(ControllerEvent event)
	{
		super.postEvent(event);
	}

	protected BDLocator validateDataSource(DataSource dataSource) throws IncompatibleSourceException
	{
		// Both the class and the content type are checked, because the bd DataSource also serves
		// sounds, with the audio/pcm type.
		if (!(dataSource instanceof com.philips.bluray.media.protocol.bd.DataSource)
			|| !CONTENT_TYPE.equals(dataSource.getContentType()))
		{
			throw new IncompatibleSourceException("not a playlist of the disc: " + dataSource.getLocator());
		}
		BDLocator locator = convertToBDLocator(dataSource.getLocator());
		// A null conversion and a locator that names no playlist are both refused.
		if (locator == null || !locator.isPlayListItem())
		{
			throw new IncompatibleSourceException("not a playlist locator: " + dataSource.getLocator());
		}
		return locator;
	}

	/**
	 * The decoder watches its media time for the stop time itself.
	 */
	protected void registerStopTime(Time left)
	{
		((PlayListPlayerContext) context).watchStopTime(getStopTime().getNanoseconds() / 1000000L);
	}

	/**
	 * -1 clears the decoder's stop-time watch.
	 */
	protected void unregisterStopTime()
	{
		((PlayListPlayerContext) context).watchStopTime(-1);
	}

	protected void unregisterPlayer()
	{
		PlayerManagerFactory.getInstance().getVideoPlayerManager().unregisterPlayer(this);
	}
}
