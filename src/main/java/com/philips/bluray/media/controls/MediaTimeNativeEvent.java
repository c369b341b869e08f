/*
 * An immutable pair of a registration id and its media time, routed through the single manager of
 * MediaTimeListenerManagerFactory.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * Playback passed a media time registered with MediaNativeLayer.registerMediaTimeEvent.
 */
public class MediaTimeNativeEvent extends NativeEvent
{
	/**
	 * Every listener of the shared manager receives the event for every registration, so a
	 * listener matches this id against the one it registered.
	 */
	private final int id;

	private final long eventTime;

	/**
	 * @param id the id of the registration
	 * @param eventTime the registered media time, in milliseconds
	 */
	public MediaTimeNativeEvent(int id, long eventTime)
	{
		this.id = id;
		this.eventTime = eventTime;
	}

	public int getId()
	{
		return id;
	}

	/**
	 * @return the registered media time, in milliseconds
	 */
	public long getEventTime()
	{
		return eventTime;
	}

	public ListenerManager getListenerManager()
	{
		return MediaTimeListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		return "MediaTimeNativeEvent[id=" + id + ", time=" + eventTime + "ms]";
	}
}
