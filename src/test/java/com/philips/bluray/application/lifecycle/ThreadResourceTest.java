/*
 * Starts three long-sleeping threads in one group and checks what ThreadResource.stopThreads does
 * to them. The call takes at least SystemConfig.INTERRUPT_TIMEOUT, ends the threads that let an
 * interrupt finish them as well as the one that swallows every interrupt, and never touches a
 * thread in the excluded list.
 */
package com.philips.bluray.application.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

import com.philips.bluray.application.config.SystemConfig;

public class ThreadResourceTest
{
	private volatile int interrupts = 0;

	private volatile boolean excludedInterrupted = false;

	@Test(timeout = 20000)
	public void thePlatformStopsTheThreadsOfAnApplication() throws Exception
	{
		ThreadGroup group = new ThreadGroup("app");
		// Catches every interrupt and loops again, so it counts the interrupts it receives; the
		// test still expects it to be dead once stopThreads returns.
		Thread stubborn = new Thread(group, () -> {
			while (true)
			{
				try
				{
					Thread.sleep(60000);
				}
				catch (InterruptedException e)
				{
					interrupts++;
				}
			}
		}, "stubborn");
		Thread polite = new Thread(group, () -> {
			try
			{
				Thread.sleep(60000);
			}
			catch (InterruptedException e)
			{
			}
		}, "polite");
		Thread excluded = new Thread(group, () -> {
			try
			{
				Thread.sleep(60000);
			}
			catch (InterruptedException e)
			{
				excludedInterrupted = true;
			}
		}, "excluded");
		stubborn.start();
		polite.start();
		excluded.start();

		long start = System.currentTimeMillis();
		ThreadResource.stopThreads(group, Collections.singletonList(excluded));
		assertTrue(System.currentTimeMillis() - start >= SystemConfig.INTERRUPT_TIMEOUT);
		assertFalse(stubborn.isAlive() || polite.isAlive());
		assertTrue("interrupted " + interrupts + " times", interrupts >= 2);
		assertTrue(excluded.isAlive());
		assertFalse(excludedInterrupted);
		// The excluded thread was left running, so the test ends it itself and joins it.
		excluded.interrupt();
		excluded.join();
	}
}
