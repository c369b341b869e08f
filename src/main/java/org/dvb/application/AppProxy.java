/*
 * Lifecycle handle for one application. getState reports one of the four state constants, and
 * listeners are told of every change or failed change.
 */
package org.dvb.application;

/**
 * Controls the lifecycle of an application and tells its state.
 */
public interface AppProxy
{
	/** The application runs. */
	int STARTED = 0;

	/** The application has ended. */
	int DESTROYED = 1;

	/** The application's class is not loaded. */
	int NOT_LOADED = 2;

	/** The application is paused, or initialized and not yet started. */
	int PAUSED = 3;

	/**
	 * Returns STARTED, DESTROYED, NOT_LOADED or PAUSED.
	 */
	int getState();

	/**
	 * Starts the application, loading and initializing it first if needed.
	 */
	void start();

	/**
	 * Starts the application with the arguments, read by the application as its caller
	 * parameters.
	 */
	void start(String[] args);

	/**
	 * Ends the application; an unconditional stop cannot be refused by it.
	 */
	void stop(boolean unconditional);

	/**
	 * Moves a started application to PAUSED.
	 */
	void pause();

	/**
	 * Moves a paused application back to STARTED.
	 */
	void resume();

	void addAppStateChangeEventListener(AppStateChangeEventListener listener);

	void removeAppStateChangeEventListener(AppStateChangeEventListener listener);
}
