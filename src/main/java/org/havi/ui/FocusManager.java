/*
 * Keeps the focus handling of one HVisible: an AWTEventMulticaster chain of focus listeners,
 * optional gain and lose sounds, and a map from key code to the HNavigable that key sends the
 * focus to. processHFocusEvent turns a focus change into the owner's FOCUSED_STATE_BIT, a sound
 * and listener calls. The listener chain and the move map are guarded by this object's lock; the
 * sounds and the selected flag are not.
 */
package org.havi.ui;

import java.awt.AWTEventMulticaster;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.havi.ui.event.HFocusEvent;
import org.havi.ui.event.HFocusListener;

/**
 * The focus handling of a navigable visible: its focus state, its focus listeners and sounds,
 * and the components its keys move the focus to.
 */
class FocusManager
{
	private final HVisible owner;

	private FocusListener listeners = null;

	private HSound gainFocusSound = null;

	private HSound loseFocusSound = null;

	/** key code to the HNavigable it moves the focus to */
	private final Map moves = new HashMap();

	private boolean selected = false;

	FocusManager(HVisible owner)
	{
		this.owner = owner;
	}

	synchronized void addHFocusListener(HFocusListener l)
	{
		// AWTEventMulticaster.add returns the other argument when one is null, so a single
		// listener is stored as itself.
		listeners = AWTEventMulticaster.add(listeners, l);
	}

	synchronized void removeHFocusListener(HFocusListener l)
	{
		listeners = AWTEventMulticaster.remove(listeners, l);
	}

	HSound getGainFocusSound()
	{
		return gainFocusSound;
	}

	void setGainFocusSound(HSound sound)
	{
		gainFocusSound = sound;
	}

	HSound getLoseFocusSound()
	{
		return loseFocusSound;
	}

	void setLoseFocusSound(HSound sound)
	{
		loseFocusSound = sound;
	}

	synchronized HNavigable getMove(int keyCode)
	{
		return (HNavigable) moves.get(Integer.valueOf(keyCode));
	}

	synchronized void setMove(int keyCode, HNavigable target)
	{
		// A null target removes the key's entry, so the map never holds null and getNavigationKeys
		// stops listing that key.
		if (target == null)
		{
			moves.remove(Integer.valueOf(keyCode));
		}
		else
		{
			moves.put(Integer.valueOf(keyCode), target);
		}
	}

	/**
	 * Each null argument clears that arrow key's move.
	 */
	void setFocusTraversal(HNavigable up, HNavigable down, HNavigable left, HNavigable right)
	{
		setMove(KeyEvent.VK_UP, up);
		setMove(KeyEvent.VK_DOWN, down);
		setMove(KeyEvent.VK_LEFT, left);
		setMove(KeyEvent.VK_RIGHT, right);
	}

	/**
	 * @return the key codes that move the focus, in increasing order, or null when none does
	 */
	synchronized int[] getNavigationKeys()
	{
		// Returns null rather than an empty array when no key moves the focus.
		if (moves.isEmpty())
		{
			return null;
		}
		int[] keys = new int[moves.size()];
		int i = 0;
		for (Object key : moves.keySet())
		{
			keys[i++] = ((Integer) key).intValue();
		}
		// HashMap gives its keys in no fixed order, so sorting makes the result stable. Example:
		// moves for up and left give {37, 38}.
		Arrays.sort(keys);
		return keys;
	}

	boolean isSelected()
	{
		return selected;
	}

	/**
	 * A gained focus sets the owner's focused state bit, plays the gain sound and tells the
	 * listeners; a lost focus does the reverse.
	 */
	void processHFocusEvent(HFocusEvent event)
	{
		FocusListener current;
		synchronized (this)
		{
			// The chain is read under the lock but called outside it. A listener added or removed
			// meanwhile does not change this dispatch, and listeners run without this lock held.
			current = listeners;
		}
		// Events with any other ID change nothing.
		if (event.getID() == FocusEvent.FOCUS_GAINED)
		{
			selected = true;
			// Reads the owner's state and adds the bit, so its other state bits are kept.
			owner.setInteractionState(owner.getInteractionState() | HState.FOCUSED_STATE_BIT);
			if (gainFocusSound != null)
			{
				gainFocusSound.play();
			}
			if (current != null)
			{
				current.focusGained(event);
			}
		}
		else if (event.getID() == FocusEvent.FOCUS_LOST)
		{
			selected = false;
			// Clears only the focused bit and keeps the rest.
			owner.setInteractionState(owner.getInteractionState() & ~HState.FOCUSED_STATE_BIT);
			if (loseFocusSound != null)
			{
				loseFocusSound.play();
			}
			if (current != null)
			{
				current.focusLost(event);
			}
		}
	}
}
