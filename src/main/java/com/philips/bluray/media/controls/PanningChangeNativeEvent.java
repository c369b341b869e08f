/*
 * An immutable pair of the movie audio's left-right and front-rear positions, with no player id,
 * routed through the single manager of PanningChangeListenerManagerFactory to panningChange.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The position of the movie's audio changed. It confirms each panning set of PanningControlImpl,
 * with both positions as they are now.
 */
public class PanningChangeNativeEvent extends NativeEvent
{
	private final float leftRight;

	private final float frontRear;

	/**
	 * @param leftRight the left to right position, -1.0 to +1.0
	 * @param frontRear the front to rear position, -1.0 to +1.0
	 */
	public PanningChangeNativeEvent(float leftRight, float frontRear)
	{
		this.leftRight = leftRight;
		this.frontRear = frontRear;
	}

	public float getLeftRight()
	{
		return leftRight;
	}

	public float getFrontRear()
	{
		return frontRear;
	}

	/**
	 * All instances return the one singleton manager, so listeners added there receive every movie
	 * panning event.
	 */
	public ListenerManager getListenerManager()
	{
		return PanningChangeListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		return "PanningChangeNativeEvent[lr=" + leftRight + ", fr=" + frontRear + "]";
	}
}
