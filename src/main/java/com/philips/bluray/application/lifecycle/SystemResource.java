package com.philips.bluray.application.lifecycle;

import com.philips.bluray.event.UserEventFactory;
import com.philips.bluray.graphics.HSceneFactoryImpl;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJPolicy;
import com.philips.bluray.security.certificate.CertificateHandler;
import com.philips.bluray.security.certificate.RootCertificateList;
import com.philips.bluray.security.rootdigest.RootDigestMapper;
import com.philips.bluray.ti.DiscManagerImpl;
import com.philips.bluray.ti.TIDatabase;
import com.philips.bluray.ti.selection.ServiceContextFactoryImpl;
import com.philips.bluray.ti.selection.TitleContextImpl;
import com.philips.bluray.ui.FAASystem;
import com.philips.util.nativeevents.NativeEventHandler;
import com.philips.util.nativeevents.NativeEventManager;
import com.philips.util.threadpool.ThreadPoolImpl;

import java.io.IOException;
import java.util.Calendar;

import misc.bluray.jvmbi.ResourceRegistry;

import org.bluray.ti.DiscManager;
import org.dvb.test.DVBTest;
import org.havi.ui.HSceneFactory;
import org.havi.ui.HScreen;

/**
 * Holds all information needed to dispose application objects and threads
 * 
 */

public class SystemResource
{
    private final static String ENTNAME = SystemResource.class.getName();

    /** The resource should be disposed for BDJ Stop, at BDPlayer stop */
    public static final int BDJ_STOP = 1;

    /** The resource should be disposed for Title change */
    public static final int BDJ_TITLE_CHANGE = 2;

    /** The resource should be disposed for Disc change */
    public static final int BDJ_DISC_CHANGE = 3;

    /** The resource must be disposed for BDJTitle Stop */
    public static final int BDJ_TITLE_STOP = 4;

    /** Is in test mode ? */
    private boolean testMode = false;

    /**
     * Created lazily by the synchronized getInstance, so only one instance exists.
     */
    private static SystemResource resource = null;

    /** The currently inserted disc */
    private String currentDisc = null;

    /** The currently inserted disc root digests */
    private RootCertificateList.RootDigest[] currentDigest = null;

    /** TI Cache contents */
    private static String[] currentCacheList = null;

    /** Application Manager Resources */
    private ResourceRegistryImpl resourceRegistry = new ResourceRegistryImpl();

    /** A thread group for all System Xlet threads */
    private static final ThreadGroup systemThreadGroup = new ThreadGroup(
            "BDJ-System");

    /**
     * private constructor for singleton
     */
    private SystemResource()
    {
        // The global ResourceRegistry is set only once the first instance is built; before that
        // this registry is not installed.
        ResourceRegistry.setInstance(resourceRegistry);
    }

    /**
     * get singleton resource
     * 
     * @return instance of system resource
     */
    static synchronized SystemResource getInstance()
    {
        if (resource == null)
        {
            resource = new SystemResource();
        }
        return resource;
    }

    /**
     * Return systemThreadGroup
     * 
     * @return System ThreadGroup
     */
    public static ThreadGroup getSystemThreadGroup()
    {
        return systemThreadGroup;
    }

    /**
     * Set test mode
     */
    void setTestMode()
    {
        this.testMode = true;
    }

    /**
     * Is testing mode ?
     * 
     * @return true if testmode enabled
     */
    boolean isTestMode()
    {
        return this.testMode;
    }

    /**
     * Dispose the resources for the given state
     * 
     */
    void dispose(int state)
    {
        // Unknown states are ignored.
        switch (state)
        {
        case BDJ_STOP:
            this.disposeBDJStop();
            break;
        case BDJ_TITLE_CHANGE:
            this.disposeTitleChange();
            break;
        case BDJ_DISC_CHANGE:
            this.disposeDiscChange();
            break;
        case BDJ_TITLE_STOP:
            this.disposeTitleStop();
        default:
            break;
        }
    }

    /**
     * Initialize all about a system
     */
    void init()
    {
        /* Initialize the security policy. */
        BDJPolicy.init();

        NativeEventManager.getInstance().start();

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, hence 1 - 1. Hour, minute and second keep the current
        // values.
        cal.set(2007, 1 - 1, 1);

        // This only logs; startup continues even with a clock before the threshold.
        if (System.currentTimeMillis() < cal.getTimeInMillis())
        {
            Log.error(ENTNAME, "System time is set before 2007-01-01");
        }

        ThreadPoolImpl.init();
        
        /* Enable event handling */
        UserEventFactory.getInstance().getEventHandler();
        UserEventFactory.getInstance().getEventManager();

        /* Initialize the FAA system */
        FAASystem.init();
    }

    /**
     * Dispose at the bdplayer stop/restart
     */
    private void disposeBDJStop()
    {
        // Unregister for user events :-/
        UserEventFactory.getInstance().destroy();

        Log.info(ENTNAME, "disposing BDJ resources");

        TitleContextImpl titleContext = ServiceContextFactoryImpl.getTitleContext();
        if (titleContext != null)
        {
            Log.info(ENTNAME, "waiting for title Thread, name=");
            try
            {
                // Waits at most 10000 ms for the title thread. An interrupt or timeout does not
                // stop the shutdown.
                titleContext.finishedRunning(10000);
            } catch (InterruptedException interruptedException) { }
            titleContext = null;
        }
        
        NativeEventManager.getInstance().stop();
        NativeEventManager.getInstance().destroy();

        NativeEventHandler.destroy();
        FAASystem.destroy();

        // In test mode no threads are stopped, so the threads running the test survive.
        if (!this.testMode)
        {
            ThreadResource.stopXletThreads();
        }

        // dispose the HScene factory
        ((HSceneFactoryImpl) HSceneFactory.getInstance()).dispose();

        /* Invalidate Tiindexed cache content */
        currentCacheList = null;

        // First registry pass runs after the scene factory is disposed and before the remaining
        // non-system threads are stopped.
        this.resourceRegistry.destroy();

        if (!this.testMode)
        {
            ThreadResource.stopNonSystemThreads();
        }

        // cleanup HAVi layer information
        HScreen defaultScreen = HScreen.getDefaultHScreen();
        defaultScreen.getDefaultHBackgroundDevice().releaseDevice();
        defaultScreen.getDefaultHGraphicsDevice().releaseDevice();
        defaultScreen.getDefaultHVideoDevice().releaseDevice();

        HSceneFrame.cleanUp();

        /* Clear TI-index */
        TIDatabase.getInstance().clear();
        DiscManagerImpl.reset();
        JarInfoManager.flush();

        RootDigestMapper.flush(); // clean root digest mapping

        // Second pass disposes objects registered since the first pass, during thread stopping and
        // the HAVi, TI and digest cleanup above. destroy() clears the map, so nothing is disposed
        // twice.
        this.resourceRegistry.destroy();

        BDJDeviceManager.getInstance().reset();

        // update device registry in native manager
        BDJDeviceConfig deviceConfig = new BDJDeviceConfig();
        deviceConfig.nativeReset();
        
        /* Forget the current disc */
        this.resetDisc();

        // All references are dropped before this point, so the free-memory figure logged below
        // reflects the cleanup.
        System.gc();

        Log.info(
                ENTNAME,
                "Free heap memory : "
                        + Runtime.getRuntime().freeMemory());

    }

    /**
     * dispose resource objects at BDJ title stop.
     */
    private void disposeTitleStop()
    {
        /* close DVBTest. */
        this.closeDVBTest();

        // Clearing the digests makes the next updateDisc return false even when the same disc is
        // still inserted.
        this.resetDisc();

        this.resourceRegistry.destroy();

        BDJDeviceManager.getInstance().reset();

        /* reset the default font. */
        HSceneFrame.setDefaultFont(null);

        System.gc();
    }

    /**
     * dispose resource objects at BDJTitle change/(Movie change)
     */
    private void disposeTitleChange()
    {
        // While ActionExecutionThread is running, registry and device state are left alone on a
        // title change; only the collector runs.
        if (!ActionExecutionThread.isRunning())
        {
            this.resourceRegistry.destroy();

            BDJDeviceManager.getInstance().reset();
        }

        System.gc();
    }

    /**
     * Dispose all resource objects at disc Change.
     */
    private void disposeDiscChange()
    {
        // Same rule as for a title change: no registry or device reset while ActionExecutionThread
        // is running.
        if (!ActionExecutionThread.isRunning())
        {
            this.resourceRegistry.destroy();

            BDJDeviceManager.getInstance().reset();
        }
        System.gc();
    }

    /**
     * Close the DVBTest
     * 
     */
    private void closeDVBTest()
    {
        try
        {
            // A failure is only logged, so the title stop continues.
            DVBTest.prompt(null, 78298, "SelectDefaultMode");
        } catch (IOException e)
        {
            Log.error(ENTNAME, e, "Error closing DVBTest");
        }
    }

    /**
     * Is a disc available ?
     * 
     * @return true if a disc is available
     */
    boolean isDisc()
    {
        // True only from an updateDisc that found a disc id until resetDisc.
        return (this.currentDisc != null);
    }

    /**
     * Update disc, compare all old digests to new digests top check if a new disc is inserted.
     * 
     * @return true if the newDisc is equal to the oldDisc
     */
    boolean updateDisc()
    {
        String newDisc = ((DiscManagerImpl) DiscManager.getDiscManager())
                .getCurrentDiscId();
        boolean isEqual = true;

        /* Update certificate handler */
        CertificateHandler.getInstance().updateDisc();
        
        /* update root digest certificate manager */
        RootCertificateList.getInstance().updateDisc(newDisc);

        RootCertificateList.RootDigest[] newDigest = null;
        
        // Without a disc id newDigest stays null, which makes the result false.
        if (newDisc != null)
        {
            newDigest = RootCertificateList.getInstance().getDiscRootDigests(
                    newDisc);
        }

        Log.info(ENTNAME, "Old disc=" + this.currentDisc
                + ", new disc=" + newDisc);
        String dbg = "";
        if (this.currentDigest != null)
        {
            for (int i = 0; i < this.currentDigest.length; i++)
            {
                dbg += this.currentDigest[i] + "; ";
            }
            Log.info(ENTNAME, "old disc digests:" + dbg);
        }
        else
        {
            Log.info(ENTNAME, "old dics digest empty");
        }

        if (newDigest != null)
        {
            dbg = "";

            for (int i = 0; i < newDigest.length; i++)
            {
                dbg += newDigest[i] + "; ";
            }
            Log.info(ENTNAME, "new disc digests:" + dbg);
        }
        else
        {
            Log.info(ENTNAME, "new dics digest empty");
        }

        /* If the old disc is different than new disc then set isEqual to false */
        if (this.currentDigest != null && newDigest != null
                && this.currentDigest.length == newDigest.length)
        {
            /* Check all digests */
            for (int i = 0; i < newDigest.length; i++)
            {
                // Compared slot by slot. A null in the same slot on both sides counts as equal.
                // For example, [A, null] against [A, null] is equal, but [A, null] against [A, B]
                // is not.
                if (newDigest[i] != null)
                {
                    if (!newDigest[i].equals(this.currentDigest[i]))
                    {
                        isEqual = false;
                    }
                }
                else
                    /* Digest not available in new disc but was available in old disc */
                if (this.currentDigest[i] != null)
                {
                    isEqual = false;
                }

            }
        }
        else
        /* Digest not available or not the same length */
        {
            // Also reached when both lists are null, for instance right after resetDisc, so "no
            // digests" never counts as the same disc.
            isEqual = false;
        }

        /* Remember disc and digest */
        this.currentDigest = newDigest;
        // Stored whatever the result, so a second call with an unchanged disc returns true.
        this.currentDisc = newDisc;

        return isEqual;
    }

    /**
     * reset the current disc informaion
     * 
     * 
     */
    void resetDisc()
    {
        this.currentDisc = null;
        this.currentDigest = null;
    }

    /**
     * Check if the cache list changed.
     * 
     * @param cacheList to check
     * @return true if the cache list changed
     */
    boolean checkCacheChanged(String[] cacheList)
    {
        boolean changed = false;

        int i = 0;

        // Null means no list has been stored since setCacheList or the last BDJ stop, so it counts
        // as changed.
        if (currentCacheList == null)
        {
            /* if currentCacheList == null, then the disc is new */
            return true;
        }

        // cacheList must be non-null.
        if (cacheList.length != currentCacheList.length)
        {
            return true;
        }

        while (i < cacheList.length)
        {
            // Order matters, and every element of cacheList must be non-null.
            if (!cacheList[i].equals(currentCacheList[i]))
            {
                changed = true;
                break;
            }
            i++;
        }

        return changed;
    }

    /**
     * Update cache list
     * 
     * <p>
     * When the disc is inserted, we update the currentCacheList info with the new cache list.
     * 
     * @param cacheList
     */
    void setCacheList(String[] cacheList)
    {
        // Keeps the caller's array itself, so later changes to it affect checkCacheChanged.
        currentCacheList = cacheList;
    }
}
