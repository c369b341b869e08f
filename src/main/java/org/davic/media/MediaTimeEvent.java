package org.davic.media;

import java.util.EventObject;

/**
 * Playback reached a media time: the time, in nanoseconds, and the id given with the request.
 */
public class MediaTimeEvent extends EventObject
{
	private final long eventTime;

	private final int id;

	/**
	 * Immutable event whose fields are set once, at construction.
	 */
	public MediaTimeEvent(Object source, long eventTime, int id)
	{
		super(source);
		this.eventTime = eventTime;
		this.id = id;
	}

	public long getEventTime()
	{
		return eventTime;
	}

	/**
	 * Returns the id that was passed to notifyWhen, so one listener can tell its requests apart.
	 */
	public int getEventId()
	{
		return id;
	}
}
