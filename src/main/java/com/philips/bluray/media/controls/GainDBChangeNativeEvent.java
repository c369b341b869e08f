/*
 * An immutable native event with a stream type and a gain in dB. getListenerManager routes it to
 * the shared manager of GainDBChangeListenerManagerFactory, whose listeners receive it through
 * gainDBChange.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The player's gain of an audio stream of the movie changed. It confirms each nativeSetGainDB of
 * GainControlAuxiliaryImpl with the gain set.
 */
public class GainDBChangeNativeEvent extends NativeEvent
{
	private final int streamType;

	private final float db;

	/**
	 * @param streamType the stream type: 2 primary audio, 3 secondary audio
	 * @param db the stream's gain in dB, the overall offset included
	 */
	public GainDBChangeNativeEvent(int streamType, float db)
	{
		this.streamType = streamType;
		this.db = db;
	}

	public int getStreamType()
	{
		return streamType;
	}

	public float getDb()
	{
		return db;
	}

	public ListenerManager getListenerManager()
	{
		return GainDBChangeListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		// Example: a secondary audio stream at -6 dB prints GainDBChangeNativeEvent[type=3,
		// dB=-6.0].
		return "GainDBChangeNativeEvent[type=" + streamType + ", dB=" + db + "]";
	}
}
