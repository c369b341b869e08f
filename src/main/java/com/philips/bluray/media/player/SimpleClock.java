/*
 * Implements the JMF Clock as a linear mapping. While started, media time is mediaStart plus the
 * time-base nanoseconds since tbStart times the rate; while stopped it is mediaStart. stop,
 * setMediaTime and setRate each re-base mediaStart and tbStart so the media time stays continuous.
 * All methods share the object's monitor.
 */
package com.philips.bluray.media.player;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.ClockStoppedException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.SystemTimeBase;
import javax.media.Time;
import javax.media.TimeBase;

/**
 * A player's clock: media time runs from the media time it was started at, at its rate, as its
 * time base (the system's clock by default) runs on. It also keeps the stop time.
 */
public class SimpleClock implements Clock
{
	private TimeBase timeBase = new SystemTimeBase();

	private float rate = 1.0f;

	private Time stopTime = Clock.RESET;

	/** The media time, in nanoseconds, when stopped; when started, the media time at tbStart. */
	private long mediaStart = 0;

	/** The time-base time, in nanoseconds, the clock was started at. */
	private long tbStart = 0;

	private boolean started = false;

	public synchronized void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException
	{
		if (started)
		{
			throw new ClockStartedError("setTimeBase() on a started clock");
		}
		// A null time base falls back to the system clock.
		timeBase = (master != null) ? master : new SystemTimeBase();
	}

	public synchronized TimeBase getTimeBase()
	{
		return timeBase;
	}

	/**
	 * Starts the clock: its media time is mapped to the time-base time given.
	 */
	public synchronized void syncStart(Time at)
	{
		if (started)
		{
			throw new ClockStartedError("syncStart() on a started clock");
		}
		// mediaStart is kept, so the clock resumes from the media time it was stopped at or set
		// to.
		tbStart = at.getNanoseconds();
		started = true;
	}

	public synchronized void stop()
	{
		if (started)
		{
			// The current media time is frozen before started is cleared, so it holds while
			// stopped.
			mediaStart = getMediaNanoseconds();
			started = false;
		}
	}

	public synchronized void setStopTime(Time stopTime)
	{
		this.stopTime = stopTime;
	}

	public synchronized Time getStopTime()
	{
		return stopTime;
	}

	public synchronized void setMediaTime(Time now)
	{
		mediaStart = now.getNanoseconds();
		if (started)
		{
			// When started, the new media time is mapped to the present, so the clock runs on from
			// it.
			tbStart = timeBase.getNanoseconds();
		}
	}

	public Time getMediaTime()
	{
		return new Time(getMediaNanoseconds());
	}

	public synchronized long getMediaNanoseconds()
	{
		long now = timeBase.getNanoseconds();
		// Before a start time that lies in the future, the start media time is returned unchanged.
		if (!started || now < tbStart)
		{
			return mediaStart;
		}
		// For example, mediaStart 2 s, started 1 s ago at rate 0.5, gives 2.5 s.
		return mediaStart + (long) ((now - tbStart) * (double) rate);
	}

	/**
	 * @return before the time-base time the clock was started at is reached, the time left until
	 *         then; after it, the media time
	 */
	public synchronized Time getSyncTime()
	{
		long now = timeBase.getNanoseconds();
		return (started && now < tbStart) ? new Time(tbStart - now) : getMediaTime();
	}

	public synchronized Time mapToTimeBase(Time t) throws ClockStoppedException
	{
		if (!started)
		{
			throw new ClockStoppedException("mapToTimeBase() on a stopped clock");
		}
		// This inverts the media mapping: with mediaStart 2 s, tbStart 10 s and rate 2, media time
		// 4 s maps to 11 s.
		return new Time(tbStart + (long) ((t.getNanoseconds() - mediaStart) / (double) rate));
	}

	public synchronized float getRate()
	{
		return rate;
	}

	/**
	 * A started clock goes on from its current media time at the new rate.
	 */
	public synchronized float setRate(float factor)
	{
		if (started)
		{
			mediaStart = getMediaNanoseconds();
			// Math.max keeps a start time still in the future; otherwise the mapping is re-based
			// at the present with the current media time.
			tbStart = Math.max(tbStart, timeBase.getNanoseconds());
		}
		rate = factor;
		return rate;
	}
}
