/*
 * Checks that a destroy requested on a TitleContextImpl from inside one of its listeners still
 * takes effect when a title start or stop is called straight after it. destroyedOn installs a
 * listener that, on the first event of a chosen kind, calls destroy and then the given start or
 * stop. The latch it returns opens when the context reports ServiceContextDestroyedEvent. The
 * natives and one disc are set up once for the whole class.
 */
package com.philips.bluray.ti.selection;

import static org.junit.Assert.assertTrue;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.ServiceContextDestroyedEvent;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;

import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.ti.TestDisc;

import player.Launcher;

public class TitleContextImplTest
{
	@BeforeClass
	public static void loadNatives() throws Exception
	{
		Launcher.loadNatives();
		// The disc is inserted once, before any test, so that title start and stop have a disc to
		// act on.
		TestDisc.insert(TestDisc.create(), "0123456789abcdef0123456789abcdef");
	}

	/**
	 * A destroy of the context that its transition thread has not yet taken when the lifecycle
	 * starts or stops a title still runs. The listener calls in while the title start or stop
	 * holds the context, so the thread cannot take the destroy before them.
	 */
	@Test(timeout = 30000)
	public void aDestroyQueuedBeforeATitleStartOrStopRuns() throws Exception
	{
		final TitleContextImpl started = new TitleContextImpl();
		// First case: the destroy is queued on the first PresentationTerminatedEvent, which the
		// stop below is expected to send, and a start of title 2 follows it.
		CountDownLatch startedDestroyed = destroyedOn(started, PresentationTerminatedEvent.class, new Runnable()
		{
			public void run()
			{
				started.startTitle(2, new Vector(), false, true, new Vector());
			}
		});
		started.stopTitleConditional(new Vector(), new Vector(), true, false);
		// The wait is bounded at ten seconds; false here means the queued destroy never ran.
		assertTrue(startedDestroyed.await(10, TimeUnit.SECONDS));

		final TitleContextImpl stopped = new TitleContextImpl();
		// Mirror case: the destroy is queued on the NormalContentEvent of the start below, and a
		// stop follows it.
		CountDownLatch stoppedDestroyed = destroyedOn(stopped, NormalContentEvent.class, new Runnable()
		{
			public void run()
			{
				stopped.stopTitleConditional(new Vector(), new Vector(), true, false);
			}
		});
		stopped.startTitle(2, new Vector(), false, true, new Vector());
		assertTrue(stoppedDestroyed.await(10, TimeUnit.SECONDS));
	}

	/**
	 * On the first event of the given kind, the context is destroyed and then the call is made.
	 * @return counted down when the context tells that it is destroyed
	 */
	private static CountDownLatch destroyedOn(final TitleContextImpl context, final Class kind, final Runnable call)
	{
		final CountDownLatch destroyed = new CountDownLatch(1);
		context.addListener(new ServiceContextListener()
		{
			// Makes the destroy and the call happen for the first matching event only, even if
			// more events of that kind arrive.
			private boolean called;

			public void receiveServiceContextEvent(ServiceContextEvent e)
			{
				if (e instanceof ServiceContextDestroyedEvent)
				{
					destroyed.countDown();
				}
				else if (kind.isInstance(e) && !called)
				{
					called = true;
					// Destroy comes before the call, so it is already queued when the start or
					// stop begins.
					context.destroy();
					call.run();
				}
			}
		});
		return destroyed;
	}
}
