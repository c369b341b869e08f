/*
 * An immutable pair of an audio stream type code and its mute flag, delivered to muteChange
 * through the single manager of MuteChangeListenerManagerFactory.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The player muted or unmuted an audio stream of the movie. It confirms each nativeSetMute of
 * GainControlAuxiliaryImpl.
 */
public class MuteChangeNativeEvent extends NativeEvent
{
	/**
	 * Uses the stream type codes of MediaSelectNativeEvent and StreamSelectControl; only the audio
	 * codes 2 and 3 are expected here.
	 */
	private final int streamType;

	private final boolean mute;

	/**
	 * @param streamType the stream type: 2 primary audio, 3 secondary audio
	 * @param mute true when the stream is muted
	 */
	public MuteChangeNativeEvent(int streamType, boolean mute)
	{
		this.streamType = streamType;
		this.mute = mute;
	}

	public int getStreamType()
	{
		return streamType;
	}

	public boolean getMute()
	{
		return mute;
	}

	public ListenerManager getListenerManager()
	{
		return MuteChangeListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		return "MuteChangeNativeEvent[type=" + streamType + ", mute=" + mute + "]";
	}
}
