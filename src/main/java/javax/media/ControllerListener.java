/*
 * Declares the JMF controller callback as an EventListener, so the listener managers can store it
 * and dispatch to it through an adapter.
 */
package javax.media;

import java.util.EventListener;

/**
 * Receives the events a Controller posts. In the player's JMF profile it is an EventListener, as
 * the platform's listener managers keep EventListeners; this copy comes before the JMF jar on
 * the class path.
 */
public interface ControllerListener extends EventListener
{
	void controllerUpdate(ControllerEvent event);
}
