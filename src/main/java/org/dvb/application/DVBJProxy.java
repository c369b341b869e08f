package org.dvb.application;

/**
 * Controls the lifecycle of a Java application, step by step.
 */
public interface DVBJProxy extends AppProxy
{
	/**
	 * Loads the application's initial class.
	 */
	void load();

	/**
	 * Loads the application if needed and initializes it.
	 */
	void init();
}
