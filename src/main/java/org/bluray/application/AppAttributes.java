package org.bluray.application;

/**
 * The attributes of a BD-J application.
 */
public interface AppAttributes extends org.dvb.application.AppAttributes
{
	/**
	 * @return whether the application is bound to its disc: it ends when the disc is ejected
	 */
	boolean isDiscBound();
}
