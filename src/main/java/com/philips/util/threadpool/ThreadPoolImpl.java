/*
 * A static init hook for the worker thread pool; it creates no threads and keeps no state.
 */
package com.philips.util.threadpool;

/**
 * The platform's pool of worker threads. Nothing in the platform hands work to it, so its start
 * makes no threads.
 */
public class ThreadPoolImpl
{
	private ThreadPoolImpl()
	{
	}

	public static void init()
	{
	}
}
