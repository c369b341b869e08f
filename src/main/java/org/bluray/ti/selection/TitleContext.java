package org.bluray.ti.selection;

import javax.tv.service.selection.ServiceContext;

import org.bluray.ti.Title;

/**
 * The service context that presents the titles of the disc.
 */
public interface TitleContext extends ServiceContext
{
	/**
	 * Starts the title; the outcome is told to the listeners.
	 *
	 * @param restart whether the title is started again when it is the one presented
	 */
	void start(Title title, boolean restart) throws SecurityException;
}
