/*
 * Reorders the components of a container in depth, with the front at index 0. The add methods
 * return a Component and the move methods return a boolean.
 */
package org.havi.ui;

import java.awt.Component;

/**
 * The stacking order of the components of a container: index 0 is the front.
 */
public interface HComponentOrdering
{
	Component addBefore(Component component, Component behind);

	Component addAfter(Component component, Component front);

	boolean popToFront(Component component);

	boolean pushToBack(Component component);

	boolean pop(Component component);

	boolean push(Component component);

	boolean popInFrontOf(Component move, Component behind);

	boolean pushBehind(Component move, Component front);
}
