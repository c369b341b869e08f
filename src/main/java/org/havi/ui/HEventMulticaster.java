/*
 * Chains HItemListeners as a tree of pairs, as AWTEventMulticaster does for the AWT listeners. add
 * builds a new node, and remove rebuilds only the branches that held the old listener. Each item
 * event goes to a and then to b.
 */
package org.havi.ui;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

import org.havi.ui.event.HItemEvent;
import org.havi.ui.event.HItemListener;

/**
 * Chains listeners, as AWTEventMulticaster does for the AWT listeners, for the HAVi listeners.
 */
public class HEventMulticaster extends AWTEventMulticaster implements HItemListener
{
	protected HEventMulticaster(EventListener a, EventListener b)
	{
		super(a, b);
	}

	public static HItemListener add(HItemListener a, HItemListener b)
	{
		// When one side is null the other is returned unchanged, so a chain of one listener is
		// that listener itself.
		if (a == null)
		{
			return b;
		}
		if (b == null)
		{
			return a;
		}
		return new HEventMulticaster(a, b);
	}

	public static HItemListener remove(HItemListener l, HItemListener old)
	{
		// removeInternal comes from AWTEventMulticaster; on a multicaster node it calls the remove
		// method overridden below.
		return (HItemListener) removeInternal(l, old);
	}

	protected EventListener remove(EventListener old)
	{
		// Removing a direct child returns its sibling, which drops this node.
		if (old == a)
		{
			return b;
		}
		if (old == b)
		{
			return a;
		}
		EventListener a2 = removeInternal(a, old);
		EventListener b2 = removeInternal(b, old);
		// Nothing was removed lower down, so the same node is kept.
		if (a2 == a && b2 == b)
		{
			return this;
		}
		// add collapses a branch that has become null.
		return add((HItemListener) a2, (HItemListener) b2);
	}

	public void selectionChanged(HItemEvent e)
	{
		((HItemListener) a).selectionChanged(e);
		((HItemListener) b).selectionChanged(e);
	}

	public void currentItemChanged(HItemEvent e)
	{
		((HItemListener) a).currentItemChanged(e);
		((HItemListener) b).currentItemChanged(e);
	}
}
