/*
 * Forwards the javax.media.Player calls to three collaborators. The PlayerContext takes state
 * changes, media time, stop time, rate and duration; the SimpleClock supplies the time base, the
 * sync time and the read-back of stop time and rate; and the ControlFactory supplies the controls.
 * The constructor binds the player and the clock to the context, then makes the controls, and both
 * happen before any subclass constructor body runs. Listener calls go to the
 * PlayerListenerManager, which has separate methods for the platform's internal listeners.
 * Subclasses supply source checks, stop-time watching and deregistration.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;

import java.awt.Component;
import java.io.IOException;

import javax.media.ClockStoppedException;
import javax.media.Control;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.media.TimeBase;
import javax.media.protocol.DataSource;

import org.bluray.net.BDLocator;

/**
 * The base of the platform's JMF players: a player is its state machine and device (the
 * PlayerContext), its clock, its controls (made by the ControlFactory when the player is made) and
 * its listeners. A player of a kind of content says which data sources it takes and how its stop
 * time is watched. The concrete players implement Handler.
 */
public abstract class AbstractPlayer implements Player
{
	/**
	 * An instance field taken from the runtime class, so log lines name the concrete player.
	 */
	private final String ENTNAME = getClass().getName();

	protected PlayerContext context;

	private final SimpleClock clock;

	private final ControlFactory controlFactory;

	private final PlayerListenerManager listenerManager;

	/**
	 * Counts the players made so far, guarded by the class lock of nextUID; it starts at 0, so the
	 * first player's uid is 1.
	 */
	private static int instances = 0;

	/**
	 * Set by a field initializer, which runs before the constructor body, so a player whose
	 * constructor then throws still uses up a number.
	 */
	private final int uid = nextUID();

	private DataSource dataSource = null;

	protected AbstractPlayer(PlayerContext context, SimpleClock clock, ControlFactory controlFactory,
		PlayerListenerManager playerListenerManager)
	{
		this.context = context;
		this.clock = clock;
		this.controlFactory = controlFactory;
		this.listenerManager = playerListenerManager;
		// attach comes before createControls, so the context is already bound when the controls
		// are constructed.
		context.attach(this, clock);
		// The cast requires the concrete class to implement Handler, otherwise it throws
		// ClassCastException. This runs inside the base constructor, so subclass fields are still
		// unset while the controls are made.
		controlFactory.createControls((Handler) this);
	}

	/**
	 * Checks that the data source is one this player plays.
	 *
	 * @return the locator of its content, or null when it has none
	 */
	protected abstract BDLocator validateDataSource(DataSource dataSource) throws IncompatibleSourceException;

	/**
	 * Watches for the stop time while the player is started.
	 *
	 * @param left the time from now until the media time reaches the stop time
	 */
	protected abstract void registerStopTime(Time left);

	protected abstract void unregisterStopTime();

	/**
	 * Removes the player from its player manager; called when it is closed.
	 */
	protected abstract void unregisterPlayer();

	/**
	 * @return the locator as a BDLocator, or null when it is not one
	 */
	protected BDLocator convertToBDLocator(MediaLocator locator)
	{
		try
		{
			// Parses the locator's external form. A string that is not a Blu-ray locator makes
			// BDLocator throw InvalidLocatorException, which is logged at debug level and turned
			// into null rather than passed on.
			return new BDLocator(locator.toExternalForm());
		}
		catch (org.davic.net.InvalidLocatorException e)
		{
			Log.debug(ENTNAME, "Not a BD locator: " + locator);
			return null;
		}
	}

	private static synchronized int nextUID()
	{
		return ++instances;
	}

	/**
	 * @return the number of this player, unique among the players made
	 */
	protected int getUID()
	{
		return uid;
	}

	public void setSource(DataSource source) throws IOException, IncompatibleSourceException
	{
		// validateDataSource runs first; if it throws, neither the context's locator nor
		// dataSource changes. A null locator it returns is still passed to the context.
		context.setLocator(validateDataSource(source));
		dataSource = source;
	}

	/**
	 * @return the data source setSource took, or null before
	 */
	public DataSource getDataSource()
	{
		return dataSource;
	}

	/**
	 * Gives back what the device holds for the player; called when the player is closed.
	 */
	public void release()
	{
		context.deviceRelease();
	}

	/**
	 * Moves the player to the media time, as setMediaTime.
	 *
	 * @return the media time it is at then
	 */
	public Time setMediaTimePosition(Time time)
	{
		setMediaTime(time);
		// Reads the time back from the context after the move instead of returning the argument.
		return getMediaTime();
	}

	protected boolean isClosed()
	{
		return context.isClosed();
	}

	/**
	 * Sends the event to the platform's listeners, then to the xlets'.
	 */
	protected void postEvent(ControllerEvent event)
	{
		listenerManager.postEvent(event);
	}

	protected void addInternalListener(ControllerListener listener)
	{
		listenerManager.addInternalListener(listener);
	}

	protected void removeInternalListener(ControllerListener listener)
	{
		listenerManager.removeInternalListener(listener);
	}

	public void addControllerListener(ControllerListener listener)
	{
		listenerManager.addListener(listener);
	}

	public void removeControllerListener(ControllerListener listener)
	{
		listenerManager.removeListener(listener);
	}

	/**
	 * Package-private; afterwards the controls stay in the factory's list, so getControls still
	 * returns them.
	 */
	void closeControls()
	{
		controlFactory.destroyControls();
	}

	public int getState()
	{
		return context.getStateCode();
	}

	public int getTargetState()
	{
		return context.getTargetState();
	}

	public void realize()
	{
		context.request(Controller.Realized);
	}

	public void prefetch()
	{
		context.request(Controller.Prefetched);
	}

	/**
	 * Realizes and prefetches the player as needed, then starts it.
	 */
	public void start()
	{
		context.request(Controller.Started);
	}

	public void syncStart(Time at)
	{
		context.syncStart(at);
	}

	public void stop()
	{
		context.stop();
	}

	public void deallocate()
	{
		context.deallocate();
	}

	public void close()
	{
		context.close();
	}

	public Time getStartLatency()
	{
		// Always the Controller interface's LATENCY_UNKNOWN.
		return LATENCY_UNKNOWN;
	}

	public Control[] getControls()
	{
		return controlFactory.getControls();
	}

	/**
	 * @return the player's control of that class or interface name, the same object each time, or
	 *         null when it has none
	 */
	public Control getControl(String forName)
	{
		return controlFactory.getControl(forName);
	}

	public GainControl getGainControl()
	{
		// Looked up by interface name, so the rule of ControlFactory.getControl applies: a control
		// that implements GainControl directly is preferred over one whose interface only extends
		// it. Returns null when there is none.
		return (GainControl) getControl("javax.media.GainControl");
	}

	/**
	 * The video is shown in the player's video plane, not in an AWT component.
	 */
	public Component getVisualComponent()
	{
		return null;
	}

	public Component getControlPanelComponent()
	{
		return null;
	}

	/**
	 * The players do not drive other controllers.
	 */
	public void addController(Controller newController) throws IncompatibleTimeBaseException
	{
		throw new IncompatibleTimeBaseException("A player of the platform does not drive other controllers");
	}

	/**
	 * Nothing to remove, since addController never accepts a controller.
	 */
	public void removeController(Controller oldController)
	{
	}

	public void setTimeBase(TimeBase master) throws IncompatibleTimeBaseException
	{
		clock.setTimeBase(master);
	}

	public TimeBase getTimeBase()
	{
		return clock.getTimeBase();
	}

	public void setStopTime(Time stopTime)
	{
		// The stop time is set through the context but getStopTime reads the clock directly;
		// setRate and getRate are split the same way.
		context.setStopTime(stopTime);
	}

	public Time getStopTime()
	{
		return clock.getStopTime();
	}

	public void setMediaTime(Time now)
	{
		context.setMediaTime(now);
	}

	public Time getMediaTime()
	{
		// Builds a new Time on each call from the context's nanoseconds, so the two getters always
		// agree.
		return new Time(getMediaNanoseconds());
	}

	public long getMediaNanoseconds()
	{
		return context.getMediaNanoseconds();
	}

	public Time getSyncTime()
	{
		return clock.getSyncTime();
	}

	public Time mapToTimeBase(Time t) throws ClockStoppedException
	{
		return clock.mapToTimeBase(t);
	}

	public float getRate()
	{
		return clock.getRate();
	}

	public float setRate(float factor)
	{
		// Returns whatever rate the context reports, not the factor itself.
		return context.setRate(factor);
	}

	public Time getDuration()
	{
		return context.getDuration();
	}
}
