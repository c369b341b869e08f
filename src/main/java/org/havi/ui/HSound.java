package org.havi.ui;

/**
 * A sound that a component plays, e.g. when its selection changes. Nothing on this platform loads
 * a sample into a sound, so playing one plays nothing.
 */
public class HSound
{
	public void play()
	{
	}
}
