/*
 * A static front to java.util.logging that maps debug, info, warning and error to FINE, INFO,
 * WARNING and SEVERE, all through one private method.
 */
package com.philips.bluray.logger;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Platform logging. Each entity (mostly the class name of the caller) logs under a
 * java.util.logging Logger of that name, so the JDK's logging configuration decides what is
 * printed: by default info, warning and error, and not debug.
 */
public class Log
{
	private Log()
	{
	}

	public static void debug(String entity, String message)
	{
		log(Level.FINE, entity, null, message);
	}

	public static void debug(String entity, Throwable t, String message)
	{
		log(Level.FINE, entity, t, message);
	}

	public static void info(String entity, String message)
	{
		log(Level.INFO, entity, null, message);
	}

	public static void warning(String entity, String message)
	{
		log(Level.WARNING, entity, null, message);
	}

	public static void warning(String entity, Throwable t, String message)
	{
		log(Level.WARNING, entity, t, message);
	}

	public static void error(String entity, String message)
	{
		log(Level.SEVERE, entity, null, message);
	}

	public static void error(String entity, Throwable t, String message)
	{
		log(Level.SEVERE, entity, t, message);
	}

	public static void error(String entity, Throwable t)
	{
		// The throwable's own text becomes the message; a null throwable gives the text null.
		log(Level.SEVERE, entity, t, String.valueOf(t));
	}

	private static void log(Level level, String entity, Throwable t, String message)
	{
		Logger logger = Logger.getLogger(entity);
		// Checking the level first skips the logp call for messages that would be dropped anyway.
		if (logger.isLoggable(level))
		{
			// The entity is also passed as the source class name, and no source method is given.
			logger.logp(level, entity, null, message, t);
		}
	}
}
