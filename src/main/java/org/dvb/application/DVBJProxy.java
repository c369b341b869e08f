package org.dvb.application;

/**
 * Controls the lifecycle of a Java application, step by step.
 */
public interface DVBJProxy extends AppProxy
{
	/** The application's class is loaded and not yet initialized. */
	int LOADED = 5;

	/**
	 * Loads the application's initial class.
	 */
	void load();

	/**
	 * Loads the application if needed and initializes it.
	 */
	void init();
}
