/*
 * Drives a JMF player through Unrealized, Realized, Prefetched and Started by calling the abstract
 * device hooks each kind of content supplies, and posts the Controller events the player's
 * listeners expect. request raises the target and starts at most one worker thread. That thread
 * takes one step per pass in runTransitions until the state reaches the target. Two locks work
 * together: the transition lock keeps device steps and state-changing requests from overlapping,
 * and the object's own monitor guards state, target, closed and worker for short reads and writes.
 * attach must come first, since every step uses player and clock.
 */
package com.philips.bluray.media.player;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerClosedEvent;
import javax.media.DeallocateEvent;
import javax.media.EndOfMediaEvent;
import javax.media.MediaTimeSetEvent;
import javax.media.NotPrefetchedError;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.StartEvent;
import javax.media.StopAtTimeEvent;
import javax.media.StopByRequestEvent;
import javax.media.StopTimeChangeEvent;
import javax.media.Time;

import org.bluray.net.BDLocator;

/**
 * A player's state machine over its device (the decoder of its kind of content). Realize,
 * prefetch and start run on a thread of the player, one step after the other, each posting its
 * event; the other requests run on the caller's thread. A step of the device and the requests that
 * change the state never overlap.
 */
public abstract class PlayerContext
{
	protected AbstractPlayer player;

	protected SimpleClock clock;

	/** The content, as the player's setSource found it (null when it has no locator). */
	protected BDLocator locator;

	/**
	 * The Controller state code; it is written under this object's monitor, so getStateCode reads
	 * it safely from any thread.
	 */
	private int state = Controller.Unrealized;

	/**
	 * The highest state asked for. The worker stops once state reaches it; stop, a failed step and
	 * deallocate pull it back down.
	 */
	private int target = Controller.Unrealized;

	/**
	 * Once close sets it, request returns at once and the worker exits on its next check.
	 */
	private boolean closed = false;

	/**
	 * The thread running runTransitions, or null when none runs. The worker clears it under the
	 * monitor in the same block that checks the target, so a request that raises the target either
	 * is seen by that check or starts a new thread.
	 */
	private Thread worker = null;

	/** Held for each step of the device and each request that changes the state. */
	private final Object transition = new Object();

	void attach(AbstractPlayer player, SimpleClock clock)
	{
		this.player = player;
		this.clock = clock;
	}

	void setLocator(BDLocator locator)
	{
		this.locator = locator;
	}

	/**
	 * Reads the content: false when it is not there.
	 */
	protected abstract boolean deviceRealize();

	/**
	 * Takes the decoder and loads the content into it: false when that fails.
	 */
	protected abstract boolean devicePrefetch();

	/**
	 * Plays from the media time at the rate.
	 */
	protected abstract void deviceStart(long mediaNanos, float rate);

	/**
	 * Stops playing (when it still plays).
	 *
	 * @return the media time it stopped at, in nanoseconds
	 */
	protected abstract long deviceStop();

	/**
	 * Moves the decoder to the media time; it goes on playing from there when it plays.
	 */
	protected abstract void deviceSetMediaTime(long mediaNanos);

	/**
	 * Gives the decoder back.
	 */
	protected abstract void deviceDeallocate();

	/**
	 * Gives back what the device holds for the player, which is closed; by default nothing.
	 */
	protected void deviceRelease()
	{
	}

	/**
	 * @return the duration of the content, or Duration.DURATION_UNKNOWN
	 */
	protected abstract Time getDuration();

	/**
	 * @return the media time, in nanoseconds; by default the clock's
	 */
	protected long getMediaNanoseconds()
	{
		return clock.getMediaNanoseconds();
	}

	public synchronized int getStateCode()
	{
		return state;
	}

	synchronized int getTargetState()
	{
		return target;
	}

	synchronized boolean isClosed()
	{
		return closed;
	}

	private synchronized void setState(int newState)
	{
		state = newState;
	}

	/**
	 * Realize, prefetch or start: the player's thread moves on to the state. A Controller already
	 * there posts the completion event again.
	 */
	void request(int wanted)
	{
		ControllerEvent done = null;
		synchronized (this)
		{
			if (closed)
			{
				return;
			}
			// Already there and no step is running: the completion is posted again. For example,
			// realize on a Prefetched player posts a RealizeCompleteEvent with previous and
			// current both Prefetched; start on a Started player posts nothing.
			if (state >= wanted && worker == null)
			{
				if (wanted == Controller.Realized)
				{
					done = new RealizeCompleteEvent(player, state, state, target);
				}
				else if (wanted == Controller.Prefetched)
				{
					done = new PrefetchCompleteEvent(player, state, state, target);
				}
			}
			else
			{
				// Math.max never lowers a pending target: a realize asked while a start is pending
				// leaves the target at Started.
				target = Math.max(target, wanted);
				if (worker == null)
				{
					// the player's thread has the platform's rights, not those of the xlet that asks
					worker = (Thread) AccessController.doPrivileged(new PrivilegedAction()
					{
						public Object run()
						{
							return new Thread(new Runnable()
							{
								public void run()
								{
									runTransitions();
								}
							}, "player " + player);
						}
					});
					worker.setDaemon(true);
					worker.start();
				}
			}
		}
		// The event is posted after the monitor is released, so listeners run without it held.
		if (done != null)
		{
			player.postEvent(done);
		}
	}

	private void runTransitions()
	{
		while (true)
		{
			// The transition lock is held for one step and released between passes, so stop,
			// deallocate or syncStart can run between steps.
			synchronized (transition)
			{
				int from;
				synchronized (this)
				{
					if (closed || state >= target)
					{
						worker = null;
						return;
					}
					from = state;
				}
				if (from == Controller.Unrealized)
				{
					realizeStep();
				}
				else if (from == Controller.Realized)
				{
					prefetchStep();
				}
				else
				{
					// From Prefetched the start uses the time base's current time, so playback
					// begins at once.
					startNow(clock.getTimeBase().getTime());
				}
			}
		}
	}

	private void realizeStep()
	{
		setState(Controller.Realizing);
		if (!deviceRealize())
		{
			failStep(Controller.Unrealized, "The content of " + locator + " is not on the disc");
			return;
		}
		setState(Controller.Realized);
		player.postEvent(new RealizeCompleteEvent(player, Controller.Realizing, Controller.Realized, getTargetState()));
	}

	private void prefetchStep()
	{
		setState(Controller.Prefetching);
		if (!devicePrefetch())
		{
			failStep(Controller.Realized, "The decoder cannot take " + locator);
			return;
		}
		setState(Controller.Prefetched);
		player.postEvent(new PrefetchCompleteEvent(player, Controller.Prefetching, Controller.Prefetched, getTargetState()));
	}

	/**
	 * Both state and target drop back, so the worker's next check ends the loop instead of
	 * retrying. For example, a failed prefetch during a start request leaves the player Realized
	 * with target Realized.
	 */
	private void failStep(int back, String reason)
	{
		synchronized (this)
		{
			state = back;
			target = back;
		}
		player.postEvent(new ResourceUnavailableEvent(player, reason));
	}

	/**
	 * Starts a Prefetched player: the clock at the time-base time, the device at once.
	 */
	private void startNow(Time tbTime)
	{
		// The media time is read before the clock starts, so the device and the StartEvent get the
		// media time the clock held while stopped.
		Time mediaTime = clock.getMediaTime();
		clock.syncStart(tbTime);
		deviceStart(mediaTime.getNanoseconds(), clock.getRate());
		synchronized (this)
		{
			state = Controller.Started;
			target = Controller.Started;
		}
		// This comes after state is Started because a subclass's getMediaNanoseconds reads the
		// device only in that state.
		watchStopTime();
		player.postEvent(new StartEvent(player, Controller.Prefetched, Controller.Started, Controller.Started, mediaTime, tbTime));
	}

	void syncStart(Time at)
	{
		// This start bypasses the worker, so the player must already be Prefetched. Holding the
		// transition lock keeps it from interleaving with a worker step.
		synchronized (transition)
		{
			int now = getStateCode();
			if (now == Controller.Started)
			{
				throw new ClockStartedError("syncStart() on a started player");
			}
			if (now != Controller.Prefetched)
			{
				throw new NotPrefetchedError("syncStart() on a player that is not prefetched");
			}
			startNow(at);
		}
	}

	/**
	 * Stops playback, or the transitions still to come.
	 */
	void stop()
	{
		synchronized (transition)
		{
			int from;
			synchronized (this)
			{
				from = state;
				// Nothing is pending and nothing plays, so it returns without posting an event.
				if (target == state && state != Controller.Started)
				{
					return;
				}
				// Caps the target at the current state, and never above Prefetched, so the worker
				// stops after the step in progress. For example, stop while Realized with target
				// Started leaves target Realized.
				target = Math.min(state, Controller.Prefetched);
			}
			if (from == Controller.Started)
			{
				stopPlaying();
			}
			player.postEvent(new StopByRequestEvent(player, from, getStateCode(), getTargetState(), clock.getMediaTime()));
		}
	}

	/**
	 * Stops device and clock at the device's media time and returns to Prefetched.
	 */
	private void stopPlaying()
	{
		// The device's stop position becomes the clock's media time, so a later start resumes
		// where the decoder actually stopped rather than from the clock's estimate.
		long at = deviceStop();
		clock.stop();
		clock.setMediaTime(new Time(at));
		setState(Controller.Prefetched);
		player.unregisterStopTime();
	}

	void deallocate()
	{
		synchronized (transition)
		{
			int from = getStateCode();
			if (from == Controller.Started)
			{
				throw new ClockStartedError("deallocate() on a started player");
			}
			if (from == Controller.Prefetched)
			{
				deviceDeallocate();
				setState(Controller.Realized);
			}
			// The target is set to the state so a pending realize or prefetch is not carried out
			// after the deallocate.
			synchronized (this)
			{
				target = state;
			}
			player.postEvent(new DeallocateEvent(player, from, getStateCode(), getStateCode(), clock.getMediaTime()));
		}
	}

	/**
	 * Stops and deallocates the player, tells its listeners, lets go of its controls and releases
	 * it; it is not used again.
	 */
	void close()
	{
		synchronized (transition)
		{
			if (isClosed())
			{
				return;
			}
			// stop comes first because deallocate throws on a Started player.
			stop();
			if (getStateCode() == Controller.Prefetched)
			{
				// a player not prefetched, or deallocated already, has nothing to give back
				deallocate();
			}
			// Once closed is set, a worker's next check exits and later requests return at once.
			synchronized (this)
			{
				closed = true;
				state = Controller.Unrealized;
				target = Controller.Unrealized;
			}
			player.unregisterPlayer();
			player.postEvent(new ControllerClosedEvent(player));
			player.closeControls();
			player.release();
		}
	}

	/**
	 * The stop time was reached: playback stops there and the stop time is cleared. Called on the
	 * thread that watches the stop time.
	 */
	public void onStopTimeReached()
	{
		endOfPlayback(false);
	}

	/**
	 * The device played to the end of the content. Called on the device's thread.
	 */
	protected void onEndOfMedia()
	{
		endOfPlayback(true);
	}

	private void endOfPlayback(boolean endOfMedia)
	{
		synchronized (transition)
		{
			if (getStateCode() != Controller.Started)
			{
				return;
			}
			// Only the stop-time path checks the time left; the end of media always stops.
			if (!endOfMedia && stopTimeLeft() > 0)
			{
				// a watch that counts whole milliseconds came a little early: the player goes on to it
				watchStopTime();
				return;
			}
			stopPlaying();
			synchronized (this)
			{
				target = Controller.Prefetched;
			}
			Time at = clock.getMediaTime();
			if (endOfMedia)
			{
				player.postEvent(new EndOfMediaEvent(player, Controller.Started, Controller.Prefetched, Controller.Prefetched, at));
			}
			else
			{
				// The stop time is cleared once reached, so a later start does not stop again at
				// once.
				clock.setStopTime(Clock.RESET);
				player.postEvent(new StopAtTimeEvent(player, Controller.Started, Controller.Prefetched, Controller.Prefetched, at));
			}
		}
	}

	void setMediaTime(Time now)
	{
		synchronized (transition)
		{
			clock.setMediaTime(now);
			// Below Prefetched the device has nothing loaded, so only the clock moves; prefetch
			// reads the clock's media time later.
			if (getStateCode() >= Controller.Prefetched)
			{
				deviceSetMediaTime(now.getNanoseconds());
			}
			if (getStateCode() == Controller.Started)
			{
				// The time left to the stop time has changed, so the watch is set again.
				watchStopTime();
			}
			player.postEvent(new MediaTimeSetEvent(player, now));
		}
	}

	/**
	 * A started player goes on at the new rate from its current media time.
	 */
	float setRate(float factor)
	{
		synchronized (transition)
		{
			float rate;
			if (getStateCode() == Controller.Started)
			{
				// The device is stopped and restarted at its own media time, so the new rate
				// applies from where it actually was.
				long at = deviceStop();
				clock.setMediaTime(new Time(at));
				rate = clock.setRate(factor);
				deviceStart(at, rate);
				watchStopTime();
			}
			else
			{
				rate = clock.setRate(factor);
			}
			player.postEvent(new RateChangeEvent(player, rate));
			return rate;
		}
	}

	void setStopTime(Time stopTime)
	{
		synchronized (transition)
		{
			clock.setStopTime(stopTime);
			if (getStateCode() == Controller.Started)
			{
				watchStopTime();
			}
			player.postEvent(new StopTimeChangeEvent(player, stopTime));
		}
	}

	/**
	 * Has the started player watch for its stop time, when it has one: the player is given the
	 * time left until it is reached (zero when it has passed).
	 */
	private void watchStopTime()
	{
		if (clock.getStopTime() == Clock.RESET)
		{
			player.unregisterStopTime();
		}
		else
		{
			// Math.max turns a stop time already passed into zero, so the watch fires at once.
			player.registerStopTime(new Time(Math.max(0, stopTimeLeft())));
		}
	}

	/**
	 * @return the time left until the media time reaches the stop time at the rate, in nanoseconds
	 */
	private long stopTimeLeft()
	{
		// The media time left is divided by the rate to give time-base time. For example, stop at
		// 10 s, media time 4 s and rate 2 leave 3 s.
		return (long) ((clock.getStopTime().getNanoseconds() - getMediaNanoseconds()) / clock.getRate());
	}
}
