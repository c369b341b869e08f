/*
 * Pairs a change hint with the value from before the change, in public, mutable fields.
 */
package org.havi.ui;

/**
 * One change of a visible, for its look: the change hint and the value before the change.
 */
public class HChangeData
{
	public int hint;

	public Object data;

	public HChangeData(int hint, Object data)
	{
		this.hint = hint;
		this.data = data;
	}
}
