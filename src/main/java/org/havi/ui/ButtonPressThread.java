/*
 * Queues press ends in a list that callers of buttonPressed and the run loop share under the
 * list's own lock. The run loop waits until the earliest end, then clears that button's flag and
 * repaints it. Every press gets the same PRESS_TIME added to the time of its call, so appending
 * keeps the list sorted by end. Presses end only once the thread has been started.
 */
package org.havi.ui;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Gives an actioned button its short pressed look. A press shows at once; this thread ends it
 * PRESS_TIME later and repaints the button. One thread serves all the buttons of a look. It is a
 * daemon thread, so it never keeps the JVM alive.
 */
class ButtonPressThread extends Thread
{
	/** how long a press shows, in milliseconds */
	static final long PRESS_TIME = 200;

	/**
	 * The flag of one button, in its look's data, that tells the look to paint it pressed.
	 */
	public interface ButtonPresser
	{
		void setButtonPressed(boolean pressed);
	}

	/** the presses not yet ended, in the order they end */
	private final LinkedList presses = new LinkedList();

	ButtonPressThread(String name)
	{
		super(name);
		setDaemon(true);
	}

	/**
	 * Shows the button pressed and has the press end after PRESS_TIME; returns at once.
	 */
	void buttonPressed(HVisible visible, ButtonPresser presser)
	{
		presser.setButtonPressed(true);
		synchronized (presses)
		{
			presses.addLast(new Press(visible, presser, System.currentTimeMillis() + PRESS_TIME));
			// Wakes run, which may be waiting on an empty list or on a later end.
			presses.notifyAll();
		}
	}

	public void run()
	{
		while (true)
		{
			Press press;
			boolean pressedAgain = false;
			synchronized (presses)
			{
				try
				{
					while (presses.isEmpty())
					{
						presses.wait();
					}
					press = (Press) presses.getFirst();
					// A notify from a new press can wake the timed wait early, so continue goes
					// back and checks the head's time again.
					long left = press.end - System.currentTimeMillis();
					if (left > 0)
					{
						presses.wait(left);
						continue;
					}
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the thread, and the presses still queued stay shown
					// pressed.
					return;
				}
				presses.removeFirst();
				// a button pressed again before its press ended stays pressed until the later end
				for (Iterator i = presses.iterator(); i.hasNext();)
				{
					// Example: presses of one button ending at 100 and 150 ms both sit in the
					// list. The end at 100 finds the later one, so the flag stays set until 150.
					pressedAgain |= ((Press) i.next()).presser == press.presser;
				}
			}
			if (!pressedAgain)
			{
				// This runs outside the lock, so the flag setter and the repaint never hold up
				// callers of buttonPressed.
				press.presser.setButtonPressed(false);
				press.visible.repaint();
			}
		}
	}

	private static class Press
	{
		final HVisible visible;

		final ButtonPresser presser;

		/** when the press ends, in System.currentTimeMillis() */
		final long end;

		Press(HVisible visible, ButtonPresser presser, long end)
		{
			this.visible = visible;
			this.presser = presser;
			this.end = end;
		}
	}
}
