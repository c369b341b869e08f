/*
 * Runs the lifecycle calls of one application on a thread of its own and hands each outcome back
 * to the caller. execute, on the caller's thread, puts a Callable into the shared call field and
 * waits. run, on the action thread, takes the call and makes it outside the lock, then stores the
 * result or failure and clears call, which is the signal execute waits for. All shared fields are
 * guarded by the object's monitor, and end lets run return once no call is pending.
 */
package com.philips.bluray.application.lifecycle;

import java.util.concurrent.Callable;

import com.philips.bluray.logger.Log;

/**
 * The thread of one application that makes its xlet's lifecycle calls (loading its class,
 * initXlet, startXlet, pauseXlet, destroyXlet). It runs in the application's thread group with
 * the application's class loader as context class loader, so that the platform knows the
 * application in these calls and in the threads the xlet starts from them.
 */
public class ActionThread implements Runnable
{
	private static final String ENTNAME = ActionThread.class.getName();

	private final Thread thread;

	/** the call to make, null while there is none */
	private Callable call = null;

	private Object result = null;

	private Throwable failure = null;

	private boolean ended = false;

	ActionThread(ThreadGroup group, String name, ClassLoader loader)
	{
		thread = new Thread(group, this, name);
		// The loader is set before start, so the very first call already runs with it.
		thread.setContextClassLoader(loader);
		thread.start();
	}

	public Thread getThread()
	{
		return thread;
	}

	/**
	 * Makes the call on this thread and waits for it to return.
	 *
	 * @return what the call returned
	 * @throws Exception what the call threw, or an IllegalStateException when the thread has
	 *             ended
	 */
	synchronized Object execute(Callable next) throws Exception
	{
		// A dead or ended thread would never clear call, so execute would wait forever; it fails
		// at once instead.
		if (ended || !thread.isAlive())
		{
			throw new IllegalStateException(thread.getName() + " has ended");
		}
		call = next;
		// Cleared so that the outcome of the previous call cannot be returned for this one.
		result = null;
		failure = null;
		notifyAll();
		// the thread may be stopped in the call, so its end is looked for as well
		while (call != null && thread.isAlive())
		{
			try
			{
				// Waits in half-second steps because a thread that dies in the call never
				// notifies; each wake checks isAlive again.
				wait(500);
			}
			catch (InterruptedException e)
			{
				// An interrupt does not end the wait, since the call is still running on the
				// action thread.
				Log.debug(ENTNAME, "Interrupted while waiting for " + thread.getName());
			}
		}
		// call still set here means the loop ended because the thread died before finishing.
		if (call != null)
		{
			call = null;
			throw new IllegalStateException(thread.getName() + " ended in a call");
		}
		// Exceptions from the call reach the caller unchanged; other Throwables, such as Errors,
		// become an IllegalStateException carrying their text.
		if (failure instanceof Exception)
		{
			throw (Exception) failure;
		}
		if (failure != null)
		{
			throw new IllegalStateException(failure.toString());
		}
		return result;
	}

	/**
	 * Ends the thread once it has no call to make.
	 */
	synchronized void end()
	{
		ended = true;
		notifyAll();
	}

	public void run()
	{
		while (true)
		{
			Callable next;
			synchronized (this)
			{
				while (call == null && !ended)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						// the application's threads are interrupted at its end; this one is ended
						// with end()
					}
				}
				// call is null here only after end; a call set before end still runs, since the
				// wait loop then leaves with call set.
				if (call == null)
				{
					return;
				}
				next = call;
			}
			Object value = null;
			Throwable thrown = null;
			try
			{
				// The call runs outside the lock so that execute's timed waits and end are not
				// blocked while the xlet works.
				value = next.call();
			}
			catch (Throwable t)
			{
				thrown = t;
			}
			synchronized (this)
			{
				result = value;
				failure = thrown;
				// Clearing call last, under the lock, tells execute that the outcome is ready.
				call = null;
				notifyAll();
			}
			// A ThreadDeath is passed on after the outcome is stored, so the thread dies while
			// execute reports the finished call as an IllegalStateException.
			if (thrown instanceof ThreadDeath)
			{
				throw (ThreadDeath) thrown;
			}
		}
	}
}
