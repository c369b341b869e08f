package org.havi.ui;

/**
 * A sound that a component plays, e.g. when its selection changes. A sound holds no sample until
 * one is loaded into it; playing it then plays nothing.
 */
public class HSound
{
	public HSound()
	{
	}

	public void play()
	{
	}
}
