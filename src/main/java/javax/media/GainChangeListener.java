/*
 * Declares the gain change callback as an EventListener, so the platform's listener managers can
 * hold it and an adapter can call gainChange.
 */
package javax.media;

import java.util.EventListener;

/**
 * Receives the changes of a GainControl. In the player's JMF profile it is an EventListener, as
 * the platform's listener managers keep EventListeners; this copy comes before the JMF jar on
 * the class path.
 */
public interface GainChangeListener extends EventListener
{
	void gainChange(GainChangeEvent event);
}
