/*
 * Immutable event carrying the new position of a PanningControl. Its source is the control, and
 * both coordinates are fixed at construction.
 */
package org.bluray.media;

import java.util.EventObject;

/**
 * The position of an audio source changed.
 */
public class PanningChangeEvent extends EventObject
{
	private final float leftRight;

	private final float frontRear;

	public PanningChangeEvent(PanningControl source, float leftRight, float frontRear)
	{
		super(source);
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
}
