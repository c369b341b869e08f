/*
 * Positions an audio source on two axes. Each axis can be set alone, or both together with
 * setPosition, and registered listeners get PanningChangeEvents.
 */
package org.bluray.media;

import javax.media.Control;

/**
 * Sets the position of an audio source between the loudspeakers: left to right and front to rear,
 * each from -1.0 to +1.0 (0 is the centre).
 */
public interface PanningControl extends Control
{
	void setLeftRight(float leftRight);

	void setFrontRear(float frontRear);

	/**
	 * Sets both coordinates in one call instead of two separate axis changes.
	 */
	void setPosition(float leftRight, float frontRear);

	float getLeftRight();

	float getFrontRear();

	void addPanningChangeListener(PanningChangeListener listener);

	void removePanningChangeListener(PanningChangeListener listener);
}
