/*
 * Names the numeric lifecycle states of the application manager as int constants, and getName
 * turns a number into its name for the logs. BDJManager.stateChange passes these numbers to the
 * player, so changing a value changes what the player receives. As compile-time constants they
 * also serve as switch labels.
 */
package com.philips.bluray.application.lifecycle;

/**
 * The lifecycle states of the application manager, as ApplicationManager moves between them.
 * Only STOPPED, STARTED and EJECTED_UNBOUND_RUNNING are reported to the player.
 */
public class LifecycleState
{
	/** No title runs; the initial state, and the state after a BD-J stop. */
	public static final int STOPPED = 0;

	/** A title starts from STOPPED. */
	public static final int STARTING = 1;

	/** The title runs. */
	public static final int STARTED = 3;

	/** The BD-J title stops. */
	public static final int STOPPING = 4;

	public static final int TERMINATING = 5;

	/** The disc is being ejected. */
	public static final int EJECTING = 12;

	/** The disc is out; applications not bound to it still run. */
	public static final int EJECTED_UNBOUND_RUNNING = 13;

	/** The title stops for another title. */
	public static final int TITLE_CHANGE_STOPPING = 20;

	/** The next title starts after a title or disc change. */
	public static final int CUSTOM_STARTING = 23;

	/** The title has stopped for another title. */
	public static final int TITLE_CHANGE_STOPPED = 24;

	public static final int SUSPENDED = 25;

	/** The application manager has ended; it is never left. */
	public static final int DESTROYED = 26;

	/** The applications of the ejected disc stop for the new disc. */
	public static final int DISC_CHANGE_STOPPING = 27;

	/** The new disc's title can start. */
	public static final int DISC_CHANGE_STOPPED = 28;

	private LifecycleState()
	{
	}

	/**
	 * @return the name of the state, or "UNKNOWN(n)" for a number that is not a state
	 */
	public static String getName(int state)
	{
		// Each constant is a case label, so two constants with the same value would stop this
		// switch from compiling.
		switch (state)
		{
		case STOPPED:
			return "STOPPED";
		case STARTING:
			return "STARTING";
		case STARTED:
			return "STARTED";
		case STOPPING:
			return "STOPPING";
		case TERMINATING:
			return "TERMINATING";
		case EJECTING:
			return "EJECTING";
		case EJECTED_UNBOUND_RUNNING:
			return "EJECTED_UNBOUND_RUNNING";
		case TITLE_CHANGE_STOPPING:
			return "TITLE_CHANGE_STOPPING";
		case CUSTOM_STARTING:
			return "CUSTOM_STARTING";
		case TITLE_CHANGE_STOPPED:
			return "TITLE_CHANGE_STOPPED";
		case SUSPENDED:
			return "SUSPENDED";
		case DESTROYED:
			return "DESTROYED";
		case DISC_CHANGE_STOPPING:
			return "DISC_CHANGE_STOPPING";
		case DISC_CHANGE_STOPPED:
			return "DISC_CHANGE_STOPPED";
		default:
			// For example, getName(2) gives "UNKNOWN(2)", since 2 is not a state.
			return "UNKNOWN(" + state + ")";
		}
	}
}
