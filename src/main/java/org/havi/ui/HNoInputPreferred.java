package org.havi.ui;

/**
 * Marks a component that takes no input.
 */
public interface HNoInputPreferred
{
}
