/*
 * Callback that AppProxy calls with each AppStateChangeEvent.
 */
package org.dvb.application;

import java.util.EventListener;

/**
 * Is told the state changes of an application.
 */
public interface AppStateChangeEventListener extends EventListener
{
	void stateChange(AppStateChangeEvent evt);
}
