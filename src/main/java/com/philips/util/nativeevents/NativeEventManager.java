/*
 * A lazily created singleton that acts as a gate. start and stop set a flag, and deliver
 * dispatches an event to its listener manager only while the flag is set.
 */
package com.philips.util.nativeevents;

/**
 * Delivers the events of the player's native layer to their listeners, between start and stop
 * (the platform's start and BD-J stop); events raised outside that time are dropped. An event is
 * delivered on the thread the native layer raises it on: the thread of the call it answers, or
 * the native layer's own thread for what happens as playback goes on.
 */
public class NativeEventManager
{
	/**
	 * Guarded by the class lock in both getInstance and destroy.
	 */
	private static NativeEventManager instance = null;

	private boolean started = false;

	private NativeEventManager()
	{
	}

	public static synchronized NativeEventManager getInstance()
	{
		if (instance == null)
		{
			instance = new NativeEventManager();
		}
		return instance;
	}

	public synchronized void start()
	{
		started = true;
	}

	public synchronized void stop()
	{
		started = false;
	}

	/**
	 * Drops this manager; the next getInstance makes a new, stopped one.
	 */
	public void destroy()
	{
		// The manager is stopped before it is dropped, so a thread still holding this instance
		// delivers nothing more.
		stop();
		synchronized (NativeEventManager.class)
		{
			// Another instance may already have replaced this one; that instance is left alone.
			if (instance == this)
			{
				instance = null;
			}
		}
	}

	void deliver(NativeEvent event)
	{
		boolean deliver;
		synchronized (this)
		{
			// The flag is read under the instance lock, which is released before dispatch.
			deliver = started;
		}
		// The listeners are called outside the lock: they may wait for further native events.
		if (deliver)
		{
			event.getListenerManager().dispatchEvent(event);
		}
	}
}
