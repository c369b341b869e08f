/*
 * Runs the applications' lifecycle actions one at a time on a single daemon platform thread,
 * created on first use. queueAction appends an action, or puts it at the head when it continues a
 * change already under way, and wakes the worker. The worker takes actions in order, turns each
 * into a step through Application.getAction, runs the xlet call on the application's ActionThread,
 * and reports the result back to the Application. Every static field is guarded by
 * ApplicationManager.queueLock; dispose resets them all, and the next queueAction then starts a
 * fresh worker.
 */
package com.philips.bluray.application.lifecycle;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletStateChangeException;

import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.security.BDJPolicy;

/**
 * The queue of the applications' lifecycle actions and the platform thread that executes them,
 * one after the other. Each step of an action (load, init, pause, start, destroy) is the one
 * Application.getAction gives from the application's state; the xlet's own calls are made on the
 * application's ActionThread, and the result goes back to the Application (xletLoaded,
 * xletInitialized, ...), which queues the action again at the head of the queue until it reaches
 * its target state.
 * <p>
 * The queue is guarded by ApplicationManager.queueLock.
 */
public class ActionExecutionThread implements Runnable
{
	private static final String ENTNAME = ActionExecutionThread.class.getName();

	private static final Object lock = ApplicationManager.queueLock;

	/**
	 * Actions in execution order: actions that continue a change are put first, new ones last.
	 */
	private static final LinkedList queue = new LinkedList();

	/** the thread executing the queue, null when there is none */
	private static Thread worker = null;

	/** whether an action is being executed */
	private static boolean busy = false;

	/**
	 * When true, checkRunning asks for the title to stop once no application is counted as
	 * started.
	 */
	private static boolean informStop = false;

	/** Application -> its AppThreads */
	private static final Map appThreads = new HashMap();

	/** applications per state: 0 loaded, 1 paused, 2 started, 3 destroyed */
	private static final int[] states = new int[4];

	/**
	 * The thread group of an application, and the thread making its xlet's calls.
	 */
	private static class AppThreads
	{
		final ThreadGroup group;

		final ActionThread actionThread;

		AppThreads(ThreadGroup group, ActionThread actionThread)
		{
			this.group = group;
			this.actionThread = actionThread;
		}
	}

	private ActionExecutionThread()
	{
	}

	/**
	 * Queues an action; the executing thread is started if there is none.
	 *
	 * @param next true for an action that goes on to its next step: it is executed before the
	 *            others
	 */
	static void queueAction(ApplicationManager manager, XletAction action, boolean next)
	{
		synchronized (lock)
		{
			if (next)
			{
				queue.addFirst(action);
			}
			else
			{
				queue.addLast(action);
			}
			// A thread is created only when worker is null, that is on first use or after dispose.
			if (worker == null)
			{
				// the lifecycle's thread has the platform's rights, also when an xlet's AppProxy
				// call starts it
				worker = (Thread) AccessController.doPrivileged(new PrivilegedAction()
				{
					public Object run()
					{
						return new Thread(SystemResource.getSystemThreadGroup(), new ActionExecutionThread(), "j-XletActions");
					}
				});
				// A daemon thread, so the worker never keeps the VM alive.
				worker.setDaemon(true);
				worker.start();
			}
			// Wakes the worker if it is waiting on an empty queue, and any caller blocked in
			// waitForIdle.
			lock.notifyAll();
		}
	}

	public void run()
	{
		Thread self = Thread.currentThread();
		while (true)
		{
			XletAction action;
			synchronized (lock)
			{
				// Also leaves the wait when dispose clears worker, so a replaced thread stops
				// instead of taking new actions.
				while (queue.isEmpty() && worker == self)
				{
					// busy is cleared before waiting, and notifyAll lets waitForIdle see the idle
					// state.
					busy = false;
					lock.notifyAll();
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
						// the thread ends only when it is disposed of
					}
				}
				// A worker replaced by dispose returns without taking an action, even if a new
				// worker already has queued ones.
				if (worker != self)
				{
					return;
				}
				action = (XletAction) queue.removeFirst();
				// Set under the lock before the action runs outside it, so isRunning and
				// waitForIdle also count the action being executed.
				busy = true;
			}
			try
			{
				// Runs outside the lock, so queueAction callers, including callbacks made during
				// this action, are not blocked.
				execute(action);
			}
			catch (Throwable t)
			{
				// a listener's failure must not end the execution of the other actions
				Log.error(ENTNAME, t, "Failure while executing " + action);
			}
		}
	}

	private static void execute(XletAction action)
	{
		final Application app = action.getApplication();
		action.begin();
		int requested = action.getAction();
		// The application's state turns the requested action into the step to take now: 1 load, 2
		// init, 3 pause, 4 start, 5 destroy, 8 or 9 finish a destroy without an xlet call; any
		// other value reports failure.
		int converted = app.getAction(requested);
		Log.debug(ENTNAME, "Executing " + action + " as action " + converted);
		final Xlet xlet = app.getXlet();
		try
		{
			switch (converted)
			{
			case 1:
				load(app, action);
				break;
			case 2:
				call(app, new Callable()
				{
					public Object call() throws Exception
					{
						xlet.initXlet(app);
						return null;
					}
				});
				// Reached only when initXlet returned normally; an exception goes to the catch
				// below instead.
				app.xletInitialized(action);
				break;
			case 3:
				call(app, new Callable()
				{
					public Object call() throws Exception
					{
						xlet.pauseXlet();
						return null;
					}
				});
				app.xletPaused(action);
				break;
			case 4:
				call(app, new Callable()
				{
					public Object call() throws Exception
					{
						xlet.startXlet();
						return null;
					}
				});
				app.xletStarted(action);
				break;
			case 5:
				destroy(app, action);
				break;
			case 8:
			case 9:
				app.xletDestroyed(action);
				break;
			default:
				app.notifyFailure(requested);
				break;
			}
		}
		catch (Exception e)
		{
			Log.error(ENTNAME, e, "Action " + converted + " of " + app.getAppID() + " failed");
			// The originally requested action, not the converted step, is reported back to the
			// application.
			app.notifyFailure(requested);
		}
	}

	/**
	 * Loads the xlet's class with a new class loader over the application's class path, in a new
	 * thread group with its action thread.
	 */
	private static void load(final Application app, XletAction action)
	{
		// Every load gets a new class loader over the application's class path.
		final BDJClassLoader loader = new BDJClassLoader(app.makeURL(app.getClassPath()), app.getAppContext());
		// The new group is a sibling of the system thread group, under its parent.
		ThreadGroup group = new ThreadGroup(SystemResource.getSystemThreadGroup().getParent(), "App-" + app.getAppID());
		ActionThread actionThread = new ActionThread(group, "j-Xlet-" + app.getAppID(), loader);
		synchronized (lock)
		{
			// Registered before the class is loaded, so the action thread can be found for the
			// load itself and for later calls.
			appThreads.put(app, new AppThreads(group, actionThread));
		}
		Xlet xlet;
		try
		{
			xlet = (Xlet) actionThread.execute(new Callable()
			{
				public Object call() throws Exception
				{
					// Loading and construction run on the application's ActionThread, not on this
					// worker.
					return loader.loadClass(app.getClassName()).getDeclaredConstructor().newInstance();
				}
			});
		}
		catch (Exception e)
		{
			Log.error(ENTNAME, e, "Cannot load the xlet " + app.getClassName() + " of " + app.getAppID());
			// On failure the threads are dropped and the loader destroyed before the failure is
			// reported.
			forget(app);
			loader.destroy();
			app.notifyFailure(action.getAction());
			return;
		}
		// Runs only after a successful load.
		BDJPolicy.readRequestFile(xlet.getClass());
		app.xletLoaded(loader, xlet, action);
	}

	/**
	 * Destroys the xlet; an xlet may refuse a stop that is not forced.
	 */
	private static void destroy(Application app, XletAction action) throws Exception
	{
		final Xlet xlet = app.getXlet();
		// forced decides both the argument to destroyXlet and whether a failure is ignored.
		final boolean forced = action.isForced();
		try
		{
			call(app, new Callable()
			{
				public Object call() throws Exception
				{
					xlet.destroyXlet(forced);
					return null;
				}
			});
		}
		catch (XletStateChangeException e)
		{
			// An unforced destroy that is refused propagates to execute, which reports failure;
			// for a forced destroy the refusal is ignored and the destroy completes.
			if (!forced)
			{
				Log.info(ENTNAME, app.getAppID() + " refuses to be destroyed");
				throw e;
			}
		}
		catch (Exception e)
		{
			if (!forced)
			{
				throw e;
			}
			// Any other failure of a forced destroy is logged, and the destroy still completes.
			Log.error(ENTNAME, e, "destroyXlet of " + app.getAppID() + " failed");
		}
		app.xletDestroyed(action);
	}

	/**
	 * Makes the call on the application's action thread.
	 */
	private static void call(Application app, Callable call) throws Exception
	{
		ActionThread actionThread = getActionThread(app);
		// No threads means the application is not loaded; the exception reaches execute's catch
		// and becomes a failure.
		if (actionThread == null)
		{
			throw new IllegalStateException("No action thread for " + app.getAppID());
		}
		actionThread.execute(call);
	}

	/**
	 * Counts the applications per state; called before an application changes its state.
	 */
	static void setCurrentState(int oldState, int newState)
	{
		synchronized (lock)
		{
			// A state outside the four counted ones gives -1 and is skipped, and a counter never
			// goes below zero; e.g. moving from state 3 to 0 decrements states[1] and increments
			// states[2].
			int from = index(oldState);
			if (from >= 0 && states[from] > 0)
			{
				states[from]--;
			}
			int to = index(newState);
			if (to >= 0)
			{
				states[to]++;
			}
		}
	}

	private static int index(int state)
	{
		// Maps application states to counter slots in the order of the states field: state 5
		// loaded, 3 paused, 0 started, 1 destroyed.
		switch (state)
		{
		case 5:
			return 0;
		case 3:
			return 1;
		case 0:
			return 2;
		case 1:
			return 3;
		default:
			return -1;
		}
	}

	/**
	 * @return the number of applications loaded, paused, started and destroyed
	 */
	static int[] getStates()
	{
		synchronized (lock)
		{
			// Returns a copy, so callers cannot change the counters.
			return (int[]) states.clone();
		}
	}

	/**
	 * Forgets the application's thread group and action thread, which ends; an application that
	 * is removed from the database also loses its pending actions.
	 */
	static void destroy(Application app)
	{
		synchronized (lock)
		{
			forget(app);
			// Only an application that leaves the database has its queued actions dropped;
			// otherwise they stay in the queue.
			if (app.willBeDeleted())
			{
				for (Iterator it = queue.iterator(); it.hasNext();)
				{
					if (((XletAction) it.next()).getApplication() == app)
					{
						it.remove();
					}
				}
			}
		}
	}

	private static void forget(Application app)
	{
		synchronized (lock)
		{
			AppThreads threads = (AppThreads) appThreads.remove(app);
			if (threads != null)
			{
				threads.actionThread.end();
			}
		}
	}

	/**
	 * @return the thread group of the application, null when it is not loaded
	 */
	static ThreadGroup getThreadGroup(Application app)
	{
		synchronized (lock)
		{
			AppThreads threads = (AppThreads) appThreads.get(app);
			return (threads == null) ? null : threads.group;
		}
	}

	/**
	 * @return the thread making the xlet's calls, null when it is not loaded
	 */
	static ActionThread getActionThread(Application app)
	{
		synchronized (lock)
		{
			AppThreads threads = (AppThreads) appThreads.get(app);
			return (threads == null) ? null : threads.actionThread;
		}
	}

	/**
	 * Called when an xlet has paused or ended by itself: a title that finishes with its
	 * applications (setInformStop) is stopped when none of them is started any more.
	 */
	static void checkRunning()
	{
		boolean stop;
		synchronized (lock)
		{
			// states[2] counts started applications, so a stop needs informStop set and no started
			// application.
			stop = informStop && states[2] == 0;
		}
		// requestStopTitle is called outside the lock.
		if (stop)
		{
			Log.info(ENTNAME, "No application of the title is started any more: the title stops");
			ApplicationManager.requestStopTitle();
		}
	}

	static void setInformStop(boolean inform)
	{
		synchronized (lock)
		{
			informStop = inform;
		}
	}

	/**
	 * @return true when the queue has become empty and no action is executed within the time
	 */
	static boolean waitForIdle(long timeout)
	{
		// The deadline is fixed once, so repeated wake-ups never extend the total wait.
		long end = System.currentTimeMillis() + timeout;
		synchronized (lock)
		{
			// busy covers the action still executing after the queue has gone empty.
			while (busy || !queue.isEmpty())
			{
				long wait = end - System.currentTimeMillis();
				if (wait <= 0)
				{
					return false;
				}
				try
				{
					lock.wait(wait);
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the wait with false.
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * @return whether actions are queued or being executed
	 */
	static boolean isRunning()
	{
		synchronized (lock)
		{
			return busy || !queue.isEmpty();
		}
	}

	/**
	 * Ends the executing thread once its current action is done, drops the queued actions and
	 * forgets every application's threads and the counters.
	 */
	static void dispose()
	{
		synchronized (lock)
		{
			// Clearing worker makes the running thread return after its current action; the next
			// queueAction starts a new one.
			worker = null;
			busy = false;
			queue.clear();
			informStop = false;
			for (Iterator it = appThreads.values().iterator(); it.hasNext();)
			{
				((AppThreads) it.next()).actionThread.end();
			}
			appThreads.clear();
			// The counters go back to zero, matching the emptied appThreads.
			Arrays.fill(states, 0);
			// Wakes the waiting worker so it sees worker != self and returns, and wakes any caller
			// in waitForIdle.
			lock.notifyAll();
		}
	}
}
