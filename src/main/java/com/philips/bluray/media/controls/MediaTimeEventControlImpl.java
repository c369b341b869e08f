/*
 * Delivers media time events. notifyWhen gives each request a process-wide id, caches the
 * listener, app ID and nanosecond time under that id, and registers the id with native in
 * milliseconds. Native events come back carrying the id, which is looked up in the cache, and are
 * passed to the listener only at normal rate. After a deallocate, prefetching the same playlist
 * re-registers the cached requests while a different playlist clears them; transitions toggle
 * native registration. A disposer registered with the resource registry removes cache entries.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaNativeLayer;
import com.philips.bluray.ti.PlayListImpl;
import com.philips.bluray.ti.SIUtil;
import com.philips.bluray.ti.TitleImpl;
import com.philips.util.listener.ListenerManager;

import java.util.HashMap;
import java.util.Map;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.DeallocateEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.TransitionEvent;

import misc.bluray.jvmbi.Disposer;
import misc.bluray.jvmbi.ResourceRegistry;

import org.bluray.ti.PlayList;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;

/**
 * Represents the implementation of the <CODE>MediaTimeEventControl</CODE> interface.
 * <p/>
 * The instance informs all <CODE>MediaTimeEventListeners</CODE> of events registered via the <CODE>notifyWhen</CODE> method.
 */
public class MediaTimeEventControlImpl extends GenericControl implements MediaTimeEventControl, MediaTimeNativeEventListener, ControllerListener {

    /**
     * Rate tolerance: 1.00005 counts as normal playback, while 0.5 or 2.0 do not.
     */
    private static final double OFFSET = 1.0E-4;

    /** listenerCounter is used to create unique id per time point */
    private static int listenerCounter = 0;
    /**
     * Static, so counter increments and native registrations are serialised across all instances
     * of this control.
     */
    private static final Object lock = new Object();

    /**
     * Guards cache. It is held only briefly for put, get, remove and the key snapshot, so native
     * calls run outside it.
     */
    final Object cacheLock = new Object();
    /**
     * Keys are Integer ids taken from listenerCounter; values are CacheObjects.
     */
    Map cache = new HashMap();
    /**
     * Resolved lazily by checkForDisablingMediaTimeEvents and dropped on deallocate, so the
     * disabled decision is made once per allocated playlist.
     */
    private PlayList currentPlayList = null;

    /**
     * Set when media time events may not be registered for the playback type
     * of the currently playing playlist.
     */
    private boolean disabled = false;
    /** If prefetch completes after a deallocate, all events are re-registered. */
    private boolean beenDeallocated = false;
    /**
     * The playlist ID remembered at deallocate, compared with the current one when prefetch
     * completes.
     */
    private int oldPlayListId = 0;

    public MediaTimeEventControlImpl(Handler controller) {
        super(controller);
        controller.addInternalControllerListener(this);
        /** register MediaTimeEventNativeListener for mediatimeevents fired by native */
        MediaTimeListenerManagerFactory.getInstance().getListenerManager().addListener(this);
    }

    public void notifyWhen(MediaTimeEventListener listener, long time64) {
        // The two-argument form uses app ID 0.
        notifyWhen(listener, time64, 0);
    }

    public void notifyWhen(MediaTimeEventListener listener, long time64, int appID) {
        synchronized (lock) {
            // When disabled, the request is dropped with no id, cache entry or native
            // registration.
            checkForDisablingMediaTimeEvents();
            if (!disabled) {
                listenerCounter++;
                storeInCache(listenerCounter, listener, appID, time64);
                // Native gets milliseconds: a request for 2_500_000_000 ns registers id n at 2500
                // ms.
                MediaNativeLayer.registerMediaTimeEvent(listenerCounter, nanosToMillis(time64));
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @param timeEvent Not <CODE>null</CODE>.
     */
    public void receiveMediaTimeEvent(MediaTimeNativeEvent timeEvent) {

        /* only deliver media time events at normal playback rate */

        float rate = getController().getRate();
        // Events arriving at any other rate are dropped, not deferred.
        if (Math.abs(rate - 1.0f) > OFFSET) {
            return;
        }

        // Ids that were disposed or cleared no longer resolve, so their native events are ignored.
        CacheObject obj = getFromCache(timeEvent.getId());
        if (obj != null) {
            // The time is converted back from native's milliseconds, so sub-millisecond parts are
            // lost: a request for 2_500_999_999 ns is reported as 2_500_000_000.
            obj.getListener().receiveMediaTimeEvent(new MediaTimeEvent(this, millisToNanos(timeEvent.getEventTime()), obj.getAppId()));
        }
    }

    public void controllerUpdate(ControllerEvent event) {

        ListenerManager listenerManager = MediaTimeListenerManagerFactory.getInstance().getListenerManager();
        if (event instanceof DeallocateEvent) {
            // Acts only if a playlist was resolved since the last deallocate. Resetting disabled
            // lets the next notifyWhen re-evaluate the new playlist.
            if (currentPlayList != null) {
                oldPlayListId = currentPlayList.getId();
                currentPlayList = null;
                disabled = false;
                beenDeallocated = true;
            }
        } else if ((event instanceof PrefetchCompleteEvent) && beenDeallocated) {
            // A prefetch after a deallocate compares the now-current playlist with the remembered
            // one.
            if (SIUtil.getInstance().getCurrentPlayListId() == oldPlayListId) {
                // prefetching the same playlist -> re-register all mediatimeevents
                // that haven't expired yet
                Object[] keysArray;
                synchronized (cacheLock) {
                    // Keys are copied under cacheLock so native registration runs without holding
                    // it.
                    keysArray = cache.keySet().toArray();
                }
                for (int i = 0; i < keysArray.length; i++) {

                    // Looked up again because the disposer may have removed the entry since the
                    // snapshot.
                    CacheObject obj = getFromCache((Integer) keysArray[i]);
                    if (obj != null) {
                        synchronized (lock) {
                            // Re-registers under the original id with the stored time, so the id
                            // still maps to the same listener when native fires.
                            MediaNativeLayer.registerMediaTimeEvent((Integer) keysArray[i], nanosToMillis(obj.getEventTime()));
                        }
                    }
                }
            } else {
                // prefetching a different playlist -> destry/cleanup
                synchronized (cacheLock) {
                    // A different playlist discards every pending request; their ids no longer
                    // resolve.
                    cache.clear();
                }
            }
        }

        if (event instanceof TransitionEvent) {
            if (isPlayerActive()) {
                listenerManager.addListener(this);
            } else {
                // hasListeners reports on the shared native manager, which may hold other
                // controls.
                if (listenerManager.hasListeners()) {
                    listenerManager.removeListener(this);
                }
            }
        }
    }

    public void destroy() {

        /** remove native mediatime listener from manager */
        MediaTimeListenerManagerFactory.getInstance().getListenerManager().removeListener(this);
        getController().removeInternalControllerListener(this);

        currentPlayList = null;

        synchronized (cacheLock) {
            cache.clear();
            // After this the cache is null, so no further notifyWhen, native event or controller
            // event may reach this instance.
            cache = null;
        }
    }

    PlayList getCurrentPlayList() {
        SIUtil siinfo = SIUtil.getInstance();
        // The title comes from the current title number, then the playlist from that title and the
        // current playlist ID; if either is missing the result is null.
        TitleImpl currentTitle = siinfo.getTitle(siinfo.getCurrentTitleNumber());
        if (currentTitle == null) {
            return null;
        }
        PlayList currentPlayList = siinfo.getPlayList(currentTitle, siinfo.getCurrentPlayListId());
        if (currentPlayList == null) {
            return null;
        }
        return currentPlayList;
    }

    private void checkForDisablingMediaTimeEvents() {
        // Runs the check only when no playlist is resolved; otherwise the earlier decision stands.
        if (currentPlayList == null) {
            currentPlayList = getCurrentPlayList();
            if (currentPlayList == null) {
                // A playlist that cannot be resolved also disables registration.
                disabled = true;
                return;
            }
            int current_Type = ((PlayListImpl) currentPlayList).getPlaybackType();
            // Playback types 2 and 3 disable media time events for this playlist.
            if ((current_Type == 2) || (current_Type == 3)) {
                disabled = true;
            }
        }
    }

    private void storeInCache(int listenerCounter, MediaTimeEventListener listener, int appId, long eventTime) {
        synchronized (cacheLock) {
            CacheObject obj = new CacheObject(listener, appId, eventTime);
            Integer id = new Integer(listenerCounter);
            // When the registry disposes this id, the disposer removes its cache entry.
            ResourceRegistry.getInstance().register(id, disposer);
            cache.put(id, obj);
        }
    }

    private CacheObject getFromCache(int counterId) {
        CacheObject obj;
        synchronized (cacheLock) {
            // Integer keys compare by value, so a valueOf key matches entries stored with new
            // Integer.
            Integer key = Integer.valueOf(counterId);
            obj = (CacheObject) cache.get(key);
        }
        return obj;
    }

    private long nanosToMillis(long nanos) {
        // Integer division truncates: 1_999_999 ns becomes 1 ms.
        return (nanos / 1000000);
    }

    private long millisToNanos(long millis) {
        return (millis * 1000000);
    }

    private Disposer disposer = new Disposer() {
        // Receives the Integer id registered in storeInCache.
        public void dispose(Object o) {
            Integer id = (Integer) o;
            synchronized (cacheLock) {
                cache.remove(id);
            }
        }
    };

    /**
     * CacheObject contains the listener that should receive the MediaTimeEvent
     * as well as the application id that must be put in the event.
     */
    static final class CacheObject {
        private final MediaTimeEventListener listener;
        private final int appId;
        /**
         * The requested time in nanoseconds, kept so the request can be re-registered after a
         * deallocate.
         */
        private final long eventTime;

        CacheObject(MediaTimeEventListener listener, int appId, long eventTime) {
            this.listener = listener;
            this.appId = appId;
            this.eventTime = eventTime;
        }

        /**
         * @return the application ID associated with the MediaTimeEvent
         */
        public int getAppId() {
            return appId;
        }

        /**
         * @return the MediaTimeEventListener that should receive the MediaTimeEvent
         */
        public MediaTimeEventListener getListener() {
            return listener;
        }

        public long getEventTime() {
            return eventTime;
        }
    }
}
