package org.bluray.ui.event;

/**
 * The key codes of a Blu-ray player's remote control.
 */
public class HRcEvent extends org.havi.ui.event.HRcEvent
{
}
