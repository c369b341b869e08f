package com.philips.util.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The platform's pool of worker threads: daemon threads, made when work comes and ended after a
 * minute without work.
 */
public class ThreadPoolImpl
{
	private static ExecutorService pool = null;

	private ThreadPoolImpl()
	{
	}

	public static synchronized void init()
	{
		if (pool == null)
		{
			pool = Executors.newCachedThreadPool(new ThreadFactory()
			{
				public Thread newThread(Runnable r)
				{
					Thread thread = new Thread(r, "j-Pool");
					thread.setDaemon(true);
					return thread;
				}
			});
		}
	}
}
