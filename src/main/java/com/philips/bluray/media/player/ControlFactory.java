/*
 * Builds a player's controls by reflection in the order given, wraps each in a ControlProxy and
 * keeps them in one list guarded by that list's lock. getControl searches a snapshot of the list
 * by interface name and prefers an exact match over an interface that only extends the name;
 * destroyControls unwraps each proxy and calls destroy on the real control.
 */
package com.philips.bluray.media.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.GenericControl;
import com.philips.bluray.media.support.player.Handler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.media.Control;

/**
 * Makes the controls of a player, from the control classes of its kind of content, each wrapped
 * in a ControlProxy, and hands them out by name.
 */
public class ControlFactory
{
	private static final String ENTNAME = ControlFactory.class.getName();

	private final Class[] controlClasses;

	private final List controls = new ArrayList();

	/**
	 * @param controlClasses GenericControl classes with a constructor taking the Handler, in the
	 *            order they are made: a control may look up those made before it
	 */
	public ControlFactory(Class[] controlClasses)
	{
		this.controlClasses = controlClasses;
	}

	void createControls(Handler handler)
	{
		for (int i = 0; i < controlClasses.length; i++)
		{
			GenericControl control;
			try
			{
				// Needs a public constructor taking exactly a Handler. Any failure, including an
				// exception thrown inside that constructor, becomes IllegalStateException, and the
				// controls made before it stay in the list.
				control = (GenericControl) controlClasses[i].getConstructor(new Class[] { Handler.class })
					.newInstance(new Object[] { handler });
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Cannot make the control " + controlClasses[i].getName() + ": " + e);
			}
			synchronized (controls)
			{
				controls.add(ControlProxy.newInstance(control));
			}
		}
	}

	Control[] getControls()
	{
		synchronized (controls)
		{
			return (Control[]) controls.toArray(new Control[controls.size()]);
		}
	}

	/**
	 * @return the first control of the interface named, else the first of an interface that
	 *         extends it, or null: a sound player's javax.media.GainControl is its own gain
	 *         control, not its OverallGainControl (made before it, and a GainControl too)
	 */
	Control getControl(String name)
	{
		Control[] all = getControls();
		Control extending = null;
		for (int i = 0; i < all.length; i++)
		{
			// On a dynamic proxy, getInterfaces gives the interfaces the proxy was made with. For
			// example, with controls [A, implementing a subinterface of GainControl; B,
			// implementing GainControl] and the name javax.media.GainControl, A is kept as the
			// fallback and B is returned.
			Class[] interfaces = all[i].getClass().getInterfaces();
			for (int j = 0; j < interfaces.length; j++)
			{
				if (interfaces[j].getName().equals(name))
				{
					return all[i];
				}
			}
			if (extending == null && implementsNamed(interfaces, name))
			{
				extending = all[i];
			}
		}
		return extending;
	}

	private static boolean implementsNamed(Class[] interfaces, String name)
	{
		for (int i = 0; i < interfaces.length; i++)
		{
			// Walks the superinterfaces depth first and compares names as strings.
			if (interfaces[i].getName().equals(name) || implementsNamed(interfaces[i].getInterfaces(), name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Lets each control go of its listeners; the player is closed.
	 */
	void destroyControls()
	{
		Control[] all = getControls();
		for (int i = 0; i < all.length; i++)
		{
			// Only RuntimeException is caught, so a control that fails is logged and the remaining
			// controls are still destroyed.
			try
			{
				((ControlProxy) Proxy.getInvocationHandler(all[i])).getControl().destroy();
			}
			catch (RuntimeException e)
			{
				Log.error(ENTNAME, e, "Destroying " + all[i]);
			}
		}
	}
}
