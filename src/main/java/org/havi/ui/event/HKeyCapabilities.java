/*
 * Has only a protected constructor, so only subclasses or this package can create instances.
 */
package org.havi.ui.event;

/**
 * The key input capabilities of the platform.
 */
public class HKeyCapabilities
{
	protected HKeyCapabilities()
	{
	}
}
