/*
 * Static helpers for thread control; the class cannot be instantiated.
 */
package misc.bluray.jvmbi;

/**
 * The JVM's control of threads beyond java.lang.Thread.
 */
public class ThreadControl
{
	private ThreadControl()
	{
	}

	/**
	 * Stops the thread: ThreadDeath is thrown in it, wherever it is.
	 */
	public static void stop(Thread t)
	{
		// Forwards to Thread.stop on the given thread.
		t.stop();
	}
}
