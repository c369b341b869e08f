/*
 * Describes one queued lifecycle request for an application: the action code, whether it is
 * forced, and the state the application had when the action began.
 */
package com.philips.bluray.application.lifecycle;

/**
 * A requested lifecycle action of an application (1 load, 2 init, 3 pause, 4 start, 5 stop,
 * 6 resume, 9 remove). The action, and the state the application was in when the action thread
 * began it, stay the same while the thread takes it step by step to its target.
 */
public class XletAction
{
	private final Application application;

	private final int action;

	private final boolean forced;

	/**
	 * Set at construction, then replaced once by begin.
	 */
	private int fromState;

	private boolean begun = false;

	public XletAction(Application application, int action)
	{
		this(application, action, false);
	}

	/**
	 * @param forced whether a stop is unconditional: the xlet cannot refuse it
	 */
	public XletAction(Application application, int action, boolean forced)
	{
		this.application = application;
		this.action = action;
		this.forced = forced;
		// A provisional value until begin records the state at the first step.
		this.fromState = application.getState();
	}

	/**
	 * Called by the action thread at each step: the first one records the state the action
	 * starts from, which earlier actions of the queue may have changed since the request.
	 */
	void begin()
	{
		// Later steps leave fromState alone, so it keeps the start state while the action changes
		// the application's state.
		if (!begun)
		{
			begun = true;
			fromState = application.getState();
		}
	}

	public Application getApplication()
	{
		return application;
	}

	/**
	 * @return the requested action
	 */
	public int getAction()
	{
		return action;
	}

	public boolean isForced()
	{
		return forced;
	}

	/**
	 * @return the state of the application when the action began
	 */
	public int getFromState()
	{
		return fromState;
	}

	public String toString()
	{
		// "forced" appears only when the flag is set.
		return "XletAction[" + application.getAppID() + ", action=" + action + (forced ? ", forced" : "") + ", from="
			+ fromState + "]";
	}
}
