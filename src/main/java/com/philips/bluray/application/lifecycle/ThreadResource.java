package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.config.SystemConfig;
import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import misc.bluray.jvmbi.ThreadControl;

/**
 * This class is responsible to destroy a certain threadgroup
 * 
 */
public class ThreadResource implements java.lang.Runnable
{

    /** Entity name for logging */
    private final static String ENTNAME = ThreadResource.class.getName();

    /** Retries to kill a threadgroup */
    private final static int RETRIES = 10;

    /** ThreadGroup */
    private ThreadGroup group = null;

    /**
     * Private constructor of this class
     */
    private ThreadResource()
    {
    }

    /**
     * Destroy the threadgroup of the current thread
     */
    private void destroy()
    {
        ThreadGroup currentThreadgroup = Thread.currentThread().getThreadGroup();
        ThreadGroup rootThreadGroup = currentThreadgroup.getParent();
        // A ThreadGroup cannot be destroyed while it holds a live thread, including the caller.
        // The destroying thread is therefore placed in the parent group.
        Thread t = new Thread(rootThreadGroup, this, "j-ThrGrpDestroy");
        // Set before start(), so run() is guaranteed to see the group.
        this.group = currentThreadgroup;
        t.start();
    }

    /**
     * Destroy the _current_ threadgroup.
     * This can not be done by the same thread that's running in the group.
     * Therefor the current thread pushes it to the parentgroup for destruction
     */
    public static void destroyGroup()
    {
        new ThreadResource().destroy();
    }

    /**
     * Destroy a ThreadGroup
     */
    public void run()
    {
        boolean destroyed = false;
        Exception lastException = null;

        // destroy() fails while live threads remain. Up to RETRIES = 10 attempts, each failure
        // followed by 500 ms, gives other threads about 5000 ms to exit.
        for (int retries = 0; retries < RETRIES; retries++)
        {
            // There is some time needed in order to interrupt other threads
            // so sleep...

            if (destroyed) break;

            try
            {
                this.group.destroy();
                destroyed = true;
            }
            catch (Exception e)
            {
                lastException = e;

                // We need to let other threads interrupt!!!
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException ie)
                {
                }
            }
        }

        if (!destroyed)
        {
            if (lastException != null)
            {
                Log.error(ENTNAME, lastException,
                        "Couldn't destroy threadgroup : " + this.group.getName());
            }
            else
            {
                Log.error(ENTNAME, "Couldn't destroy threadgroup : "
                        + this.group.getName());
            }

            // log the threads that are still alive in the group

            Thread ta[] = new Thread[this.group.activeCount() * 2];
            // activeCount is only an estimate, so the array is twice that size; enumerate silently
            // drops threads beyond its length.
            int count = this.group.enumerate(ta, true);

            for (int i = 0; i < count; i++)
            {
                Thread t = ta[i];

                Log.error(ENTNAME, "Thread " + t.getName()
                        + " still running and not destroyed");
            }
        }
        else
        {
            Log.info(ENTNAME, "Succesfully destroyed threadgroup :"
                    + this.group.getName());
        }

        // The instance is single-use; the group reference is released once the attempt is
        // finished.
        this.group = null;
    }

    /**
     * Stop all Xlet threads
     * 
     * <p>
     * At the destroy (bdj stop) request, all Xlet threads should be stopped.
     */
    static void stopXletThreads()
    {
        /* TODO: cleanup xlet threads*/
    }

    /**
     * Stop all non-system threads
     * 
     * <p>
     * Interrupts all non-system threads and stops the ones still alive afterwards.
     * 
     */
    static void stopNonSystemThreads()
    {
        List/* <Thread> */nonSystemThreads = getNonSystemThreads();
        Iterator all = nonSystemThreads.iterator();
        List/* <Thread> */toKill = new ArrayList();

        while (all.hasNext())
        {
            Thread current = (Thread) all.next();

            if (shouldBeKilled(current))
            {
                toKill.add(current);
            }
        }

        // Interrupts are tried first. Only threads still alive afterwards, including any they
        // started in the meantime, are force-stopped below.
        interruptThreads(toKill, SystemConfig.INTERRUPT_TIMEOUT);

        /*
         * Now, often the 'interrupted' thread starts new nonsystemthreads causing 'ghost-threads' to appear....
         * see if there are still non-system threads alive and kill them...
         */

        nonSystemThreads = ThreadResource.getNonSystemThreads();

        if (nonSystemThreads.size() != 0)
        {
            Iterator notKilled = nonSystemThreads.iterator();

            while (notKilled.hasNext())
            {
                Thread notKilledThread = (Thread) notKilled.next();

                if (shouldBeKilled(notKilledThread))
                {
                    ThreadResource.stopThread(notKilledThread);
                }
            }
        }
    }

    private static boolean shouldBeKilled(Thread current)
    {
        // not get the current thread...
        Thread thisThread = Thread.currentThread();

        // Spared threads: dead ones, names starting with "AWT", "main", daemon threads and the
        // caller. The match is by name, so renaming a thread changes whether it is killed.
        if (current.isAlive() && !current.getName().startsWith("AWT")
                && !"main".equals(current.getName()) && !current.isDaemon()
                && !current.equals(thisThread))
        {
            return true;
        }

        return false;
    }

    /**
     * Stops all threads within the ThreadGroup
     * 
     * @param group ThreadGroup
     * @param exclThreads List with excluded threads
     */
    public static void stopThreads(ThreadGroup group, List/* <Threads> */exclThreads)
    {
        Thread thisThread = Thread.currentThread();

        /*
         * Give the threads time to interrupt any io in order to prevent hanging IO
         */
        List/* <Thread> */allthreads = getThreads(group);

        Iterator iter = allthreads.iterator();

        List/* <Threads> */tempThreads = new ArrayList();

        while (iter.hasNext())
        {
            Thread t = (Thread) iter.next();

            // exclThreads must be non-null; membership uses Thread.equals.
            if (!t.equals(thisThread) && !exclThreads.contains(t))
            {
                tempThreads.add(t);
            }
        }

        interruptThreads(tempThreads, SystemConfig.INTERRUPT_TIMEOUT);

        /* stop() the remaining threads */

        for (Iterator it = ThreadResource.getThreads(group).iterator(); it.hasNext();)
        {
            Thread t = (Thread) it.next();

            // IxcRegistry remote invocation threads are interrupted in the first phase but never
            // force-stopped.
            if (t.equals(thisThread) || exclThreads.contains(t)
                    || t.getName().startsWith("Remote invocation thread for IxcRegistry"))
            {
                continue;
            }

            ThreadResource.stopThread(t);
        }// end for
    }

    /**
     * Give the threads a short timeout before killing them. This also interrupts threads
     */
    private static void interruptThreads(List/* <Thread> */threads, long timeout)
    {
        boolean done = false;
        // Every live thread is interrupted again on each pass, one pass every 500 ms. There is
        // always at least one pass, even with a zero timeout. A timeout of 2000 ms gives about
        // four passes.
        long until = System.currentTimeMillis() + timeout;
        do
        {
            done = true;
            Iterator iter = threads.iterator();

            while (iter.hasNext())
            {
                Thread t = (Thread) iter.next();

                if (t.isAlive())
                {
                    done = false;
                    interruptThread(t);
                }
            }

            if (!done)
            {
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException um)
                {
                }
            }

            // stop when done or when the timeout has expired
            if (done || (System.currentTimeMillis() >= until))
            {
                break;
            }
        } while (true);
    }

    private static void interruptThread(Thread t)
    {
        Log.info(ENTNAME, "Interupting thread " + t.getName());
        t.interrupt();
    }

    /**
     * Stop a thread.
     * 
     * @param t
     */
    private static void stopThread(Thread t)
    {
        // In worse case, stop the thread!

        Log.warning(ENTNAME, "Stopping thread " + t.getName());
        // Waits up to 5000 ms for the stopped thread, then logs and waits again with no limit. The
        // call returns only once t has ended, or when the caller is interrupted.
        ThreadControl.stop(t);

        try
        {
            // after a stop request the thread should terminate. Waiting with
            // join forces the thread to terminate before continueing.
            // on JVMBI spec is prohibited to join the current thread or
            // ThreadGroup
            // means, we have to wait for the thread to die otherwise the lock
            // will not be requested and the stop doesn't work

            t.join(5000);
            // it might be we alreaday waited to long with stopping the threads.
            // it is needed to give some user feedback. Otherwise we make a
            // end-user utra unfriendly situation
            // Here, we make sure there is some debug information printed when a
            // stop takes longer

            if (t.isAlive())
            {
                Log.warning(ENTNAME, "Stopping thread " + t.getName()
                        + " takes more than 5000 ms");
                t.join();
            }
        } catch (InterruptedException um)
        {
            // Yup, we are interrupted (should not happen)
        }
    }

    /**
     * Get all threads in a ThreadGroup
     * 
     * @param group ThreadGroup
     * @return List with threads
     */
    private static List/* <Thread> */getThreads(ThreadGroup group)
    {
        // The extra 20 slots cover threads started between activeCount and enumerate.
        Thread ta[] = new Thread[(group.activeCount() * 2) + 20];

        int count = group.enumerate(ta, true);
        List/* <Thread> */allThreads = new ArrayList(count);

        for (int i = 0; i < count; i++)
        {
            Thread current = ta[i];

            // Threads that ended after enumeration are left out.
            if (current.isAlive())
            {
                allThreads.add(current);
            }
        }

        return allThreads;
    }

    /**
     * Get all threads that are not belonging to the system (root) threadgroup
     * 
     * @return List with threads
     */
    private static List/* <Thread> */getNonSystemThreads()
    {
        Thread ta[] = null;
        ThreadGroup parent = null;
        ThreadGroup group = Thread.currentThread().getThreadGroup();

        /* Get the root group */
        while (true)
        {
            // Climbs to the root group so that the recursive enumerate sees every thread in the
            // VM.
            parent = group.getParent();

            if (parent == null) break;

            group = parent;
        }

        ta = new Thread[(group.activeCount() * 2) + 20];

        int count = group.enumerate(ta, true);
        List/* <Thread> */allThreads = new ArrayList(count);

        for (int i = 0; i < count; i++)
        {
            Thread current = ta[i];
            // A thread that has already terminated reports a null group and is skipped.
            ThreadGroup currGroup = current.getThreadGroup();

            if (currGroup != null)
            {
                // Only threads directly in the root group count as system threads. Every thread in
                // a subgroup, whatever its name, is returned.
                if (currGroup.getParent() != null)
                {
                    allThreads.add(current);
                }
            }
        }

        return allThreads;
    }
}
