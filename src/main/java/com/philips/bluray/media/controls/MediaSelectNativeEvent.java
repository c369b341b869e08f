/*
 * An immutable pair of a stream type code and a success flag, delivered through the single manager
 * of MediaSelectListenerManagerFactory to each listener's mediaChange.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The native layer switched a stream on or off. It confirms each nativeSetStreamState call of
 * DVBMediaSelectControlImpl.
 */
public class MediaSelectNativeEvent extends NativeEvent
{
	/**
	 * Holds the same codes StreamSelectControl uses, 1 to 4, plus 0 for primary video.
	 */
	private final int streamType;

	private final boolean state;

	/**
	 * @param streamType the stream type: 0 primary video, 1 secondary video, 2 primary audio,
	 *            3 secondary audio, 4 subtitles
	 * @param state true when the change was made
	 */
	public MediaSelectNativeEvent(int streamType, boolean state)
	{
		this.streamType = streamType;
		this.state = state;
	}

	/**
	 * @return the stream type (not a stream number), as given to nativeSetStreamState
	 */
	public int getStreamNumber()
	{
		return streamType;
	}

	public boolean getState()
	{
		return state;
	}

	/**
	 * The manager is shared, so one listener set sees changes for every stream type.
	 */
	public ListenerManager getListenerManager()
	{
		return MediaSelectListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		return "MediaSelectNativeEvent[type=" + streamType + ", state=" + state + "]";
	}
}
