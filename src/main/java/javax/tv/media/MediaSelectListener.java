/*
 * Callback for MediaSelectEvents; as an EventListener it can be kept by listener managers.
 */
package javax.tv.media;

import java.util.EventListener;

/**
 * Told when a media selection request completes.
 */
public interface MediaSelectListener extends EventListener
{
	void selectionComplete(MediaSelectEvent event);
}
