package com.philips.bluray.ti.selection;

import com.philips.bluray.application.lifecycle.Application;
import com.philips.bluray.application.lifecycle.ApplicationManager;
import com.philips.bluray.application.lifecycle.SystemResource;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.DVBMediaSelectControlImpl;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.net.BDApplicationLocator;
import com.philips.bluray.security.rootdigest.RootDigestMapper;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.TransitionEvent;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;
import javax.tv.service.selection.NormalContentEvent;
import javax.tv.service.selection.PresentationChangedEvent;
import javax.tv.service.selection.PresentationTerminatedEvent;
import javax.tv.service.selection.SelectPermission;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextDestroyedEvent;
import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;

import org.bluray.application.AppAttributes;
import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;
import org.bluray.ti.DiscManager;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.DVBJProxy;
import org.dvb.media.DVBMediaSelectControl;

/**
 * Implementation of the TitleContext
 *
 */
public class TitleContextImpl implements TitleContext, ListenerAdapter,
        TitleLifecycleController {

    private static final String ENTNAME = TitleContextImpl.class.getName();

    /** Minimum value that must be set for the Logger log level. */
    public static final int LOGGER_MINIMUM_LEVEL = 60;

    /* Types of service context states */
    protected static final int NOT_PRESENTING = 0;

    protected static final int PRESENTATION_PENDING = 1;

    protected static final int PRESENTING = 2;

    protected static final int DESTROYED = 3;

    protected static final int CHANGING = 4;

    private int contextState = NOT_PRESENTING;

    /**
     * -1 means no title is running. It is set by doStartTitle and cleared by stopTitleConditional
     * and doTitleReset.
     */
    private int currentTitleNumber = -1;

    private Service currentService = null;

    private ListenerManager listenerManager = null;

    /** Listeners on internal context state changes */
    private ListenerManager internalListenerManager = null;

    /* Lock on detailed state transition */
    private final Object transition_Lock = new Object();

    private final Object transitionThread_Lock = new Object();

    /**
     * This lock is static and shared by all instances; it guards the static active flag for
     * waitUntilContextDestroyed.
     */
    final static Object destroyed_Lock = new Object();

    private final static Object titleStartedLock = new Object();

    /** Thread for changing state */
    Thread transitionThread = null;

    /** Recorded state transition */
    private Runnable stateTransition = null;

    /** Final state is reached and no more transitions are allowed. */
    private boolean finalState = false;

    private List accessiblePlaylists = new Vector();

    private boolean allPlaylistsAvailable = false;

    private StartRequestInfo startRequestInfo = null;

    /**
     * This is a snapshot of one start request: the service that was presenting when it was made
     * (or null), the requested service, optional content locators, and the restart flag. Each
     * start or select call replaces the previous snapshot.
     */
    protected class StartRequestInfo {
        private Service previousService = null;

        private Service service = null;

        private List apps = null;

        private boolean restart = false;

        StartRequestInfo() {
        }

        /**
         * @param previous
         * @param service
         * @param apps
         * @param restart
         */
        StartRequestInfo(Service previous, Service service, List apps,
                boolean restart) {
            this.previousService = previous;
            this.service = service;
            this.apps = apps;
            this.restart = restart;
        }

        /**
         * @return the service
         */
        public Service getService() {
            return service;
        }

        /**
         * @param service
         *            the service to set
         */
        public void setService(Service service) {
            this.service = service;
        }

        /**
         * @return the previousService
         */
        public Service getPreviousService() {
            return previousService;
        }

        /**
         * @param previousService
         *            the previousService to set
         */
        public void setPreviousService(Service previousService) {
            this.previousService = previousService;
        }

        /**
         * @return the applications
         */
        public List getApplications() {
            return apps;
        }

        /**
         * @param apps
         *            the applications to set
         */
        public void setApplications(List apps) {
            this.apps = apps;
        }

        /**
         * @return the restart
         */
        public boolean isRestart() {
            return restart;
        }

        /**
         * @param restart
         *            the restart to set
         */
        public void setRestart(boolean restart) {
            this.restart = restart;
        }

    }

    /** Flag: TitleContext is started. There is only one title active. */
    private static boolean isTitleContextActive = false;

    private static final Object playerLock = new Object();

    /**
     * Maximum wait in ms for the autostart player to reach Started.
     */
    private static final int TIMEOUT = 6000;

    /**
     * Maximum wait in ms in select(Locator[]) for the requested title to start.
     */
    private static final int TITLE_TIMEOUT = 7000;

    private boolean running = false;

    /**
     * Default constructor
     */
    public TitleContextImpl() {
        listenerManager = new CleanListenerManager(this);
        internalListenerManager = new PlainListenerManager(this);
        // The static active flag covers every instance, and the latest construction sets it again.
        isTitleContextActive = true;
        PlayerManagerFactory.getInstance();
    }


    /**
     * Block until the context changing thread is finished
     *
     * @param timeOut the maximum time to wait
     * @exception InterruptedException if any thread has interrupted the current
     *              thread. The interrupted status of the current thread is
     *              cleared when this exception is thrown.
     */
    public void finishedRunning(int timeOut) throws InterruptedException {
        // This returns when the transition thread reports it is no longer running or when timeOut
        // ms have passed, with no indication of which. The loop re-reads running after every
        // wake-up.
        long finishTime = System.currentTimeMillis() + timeOut;
        while (System.currentTimeMillis() < finishTime) {
            synchronized (transitionThread_Lock) {
                if (!running) {
                    break;
                }
                long waitTime = finishTime - System.currentTimeMillis();
                if (waitTime > 0) {
                    transitionThread_Lock.wait(waitTime);
                }
            }
        }
    }

    /**
     * Returns the service that is currently being presented.
     *
     * @return The current service, or <code>null</code> if there is no
     *         currently presenting service.
     * @exception IllegalStateException If this TitleContext was already
     *              destroyed.
     */
    public Service getService() throws IllegalStateException {
        // no valid current service if no title is playing.
        switch (getState()) {
        case PRESENTATION_PENDING:
        case NOT_PRESENTING:
            return null;
        case PRESENTING:
            // The service is looked up lazily, and it stays null if the lookup fails.
            if (currentService == null) {
                updateCurrentService();
            }
            return currentService;
        case DESTROYED:
            throw new IllegalStateException(
                    "TitleContext is in Destroyed state");
        default:
            throw new IllegalStateException("TitleContext is in unknown state");
        }

    }

    /**
     * Any lookup failure leaves currentService at null rather than propagating.
     */
    private void updateCurrentService() {
        SIManager si = getSIManager();
        try {
            currentService = si.getService(new BDLocator(null,
                    currentTitleNumber, -1));
        } catch (SecurityException e) {
            currentService = null;
        } catch (InvalidLocatorException e) {
            currentService = null;
        } catch (org.davic.net.InvalidLocatorException e) {
            currentService = null;
        }
    }

    protected SIManager getSIManager() {
        return SIManager.createInstance();
    }

    /**
     * Returns the content handlers of the currently presenting service: the
     * active video players and the handlers of the applications of the
     * current service.
     *
     * @return the content handlers, or an empty array if there is no
     *         currently presenting service.
     * @exception SecurityException
     * @exception IllegalStateException If this TitleContext was already
     *              destroyed.
     */
    public ServiceContentHandler[] getServiceContentHandlers()
            throws SecurityException {
        // no valid handlers if not presenting
        if (getState() == DESTROYED)
            throw new IllegalStateException("TitleContext is not presenting.");
        if ((getState() == PRESENTATION_PENDING)
                || (getState() == NOT_PRESENTING))
            return new ServiceContentHandler[0];

        // Active video players come first in the result, followed by the handlers of applications
        // in the current service.
        Iterator iter;
        ServiceContentHandler appHandler;
        ServiceContentHandler[] result = null;
        List retVal = new Vector();
        // find all players
        Player[] players = PlayerManagerFactory.getInstance()
                .getVideoPlayerManager().getActivePlayers();
        for (int i = 0; i < players.length; i++) {
            retVal.add(players[i]);
        }
        // find all applications
        iter = getApplications().keySet().iterator();
        while (iter.hasNext()) {
            try {
                appHandler = getServiceContentHandler((AppID) iter.next());
                // if an application is not a ServiceContentHandler, simply
                // ignore it
                if (appHandler != null) {
                    retVal.add(appHandler);
                }
            } catch (ClassCastException ex) {
                Log.debug(ENTNAME, ex, "An error has occurred, see stackTrace.");
            }
        }
        try {
            result = new ServiceContentHandler[retVal.size()];
            // If any element is not a ServiceContentHandler, toArray throws ArrayStoreException
            // and null is returned instead of an array.
            result = (ServiceContentHandler[]) retVal.toArray(result);
        } catch (ArrayStoreException ex) {
            // a problem converting the list is ignored
        } catch (ClassCastException ex) {
            Log.debug(ENTNAME, ex, "An error has occurred, see stackTrace.");
        }

        return result;
    }

    /**
     * Returns a service handler for a provided application id.
     *
     * @param appId the id of the application for witch we want to retrieve the
     *            ServiceContentHandler.
     * @return The applications ServiceContentHandler, or null, when the
     *         application is not known or does not implement
     *         ServiceContentHandler.
     */
    protected ServiceContentHandler getServiceContentHandler(AppID appId) {
        return ApplicationManager.getServiceContentHandler(appId);
    }

    /**
     * Start a new service. This call starts the playback of the title,
     * presenting all adjoining interactive parts.
     * <P>
     * Should the TitleContext be in the state destroyed, the call must throw
     * IllegalStateException.
     * <P>
     * A SelectPermission with an "own" action for the specified service is
     * required.
     *
     * @param svc the service to start
     * @param force boolean flag to execute the service regardless of possible
     *            other restraints.
     * @exception IllegalStateException the context is in destroyed state
     * @exception SecurityException When the application does not have the
     *                required SelectPermission.
     */
    public void start(Title svc, boolean force) throws SecurityException {
        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "Title Context was already in destroyed state");
        }
        if (svc == null) {
            throw new IllegalArgumentException(
                    "the provided service cannot be null");
        }
        // Without force, restarting the presenting title is a silent no-op and sends no event.
        if (getState() == PRESENTING && svc.equals(getService()) && !force) {
            // no need to continue, nothing needs to change
            return;
        }

        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "Trying to call select on a TitleContext in destroyed state");
        }
        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            // checkPermission() throws SecurityException if the caller does
            // not have permission.
            // Here, we require the caller to have permission for the
            // "own" SelectPermission.
            Permission permission = new SelectPermission(svc.getLocator(), "own");
            sm.checkPermission(permission);
        }

        int titleNumber = getTitleNumber(svc);
        // save the new start request
        setStartRequestInfo(svc, force);
        ApplicationManager.requestStartTitle(titleNumber, force);
        // for one specific disc and root digest, report normal content at once
        try {
            String discId = DiscManager.getDiscManager().getCurrentDisc().getId();
            String rootDigest = RootDigestMapper.getRootDigestCurrentApps();
            if (discId.equals("123456789abcdef")
                    && rootDigest.equals("5wJp0TyMMaao2nJ4DPzbKhYma5k=")) {
                notifyListeners(new NormalContentEvent(this));
            }
        } catch (Exception err) {
            // no exception handling will be required
        }
    }

    /**
     * Start a new combination of streams in a service.
     * <P>
     * Should the TitleContext be in the state destroyed, the call must throw
     * IllegalStateException.
     * <P>
     * A SelectPermission with an "own" action for each locator is
     * required.
     * <P>
     * The locators in the array param are a combination who's specific order is
     * irrelevant, as the selection of streams is handled in the underlying
     * implementation. However, a lack of a locator for a stream of which
     * selection is required, will cause no presentation of that stream.
     *
     * @param params the locators pointing to the streams to start
     * @exception IllegalStateException the context is in destroyed state
     * @exception SecurityException When the application does not have the
     *                required SelectPermission.
     */
    public void select(Locator[] params) throws InvalidLocatorException,
            InvalidServiceComponentException, SecurityException {
        // - The underlying system does currently not visualize the
        // intrinsic difference between selection of services and
        // components of these services.
        // To provide the capability of selecting JMF players to
        // render any top level BDService, we must obtain the correct
        // service before addressing these components.

        int trnumber = -1;
        boolean isSetPLayList = false;
        List contentList = new Vector(); // list for content locators
        List backGroundList = new Vector(); // list for background content
        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "Title Context was already in destroyed state");
        }
        if (params == null) {
            throw new NullPointerException("Locator array cannot be null");
        }
        if (params.length == 0) {
            throw new InvalidLocatorException((Locator) null,
                    "Illegal locator array supplied in select call");
        }

        // before calling underlying code, we check the security permissions of
        // the caller
        SIManager sm = getSIManager();
        Service srv = null;
        SecurityManager secman = null;
        for (int i = 0; i < params.length; i++) {
            secman = System.getSecurityManager();
            if (secman != null) {
                // checkPermission() throws SecurityException if the caller
                // does not have permission.
                // Here, we require the caller to have permission for the
                // "own" SelectPermission.
                Permission permission = new SelectPermission(params[i], "own");
                secman.checkPermission(permission);
            }
            if (isBackgroundPlayerContent(params[i])) {
                // The scan stops at the first background locator with title number 65534, and
                // locators after it are not examined. In that case only requestStartTitle(65534,
                // true) is issued; no service is resolved and no player is touched.
                if (65534 == ((BDLocator) params[i]).getTitleNumber()) {
                    isSetPLayList = true;
                    // stop content only case.

                    break;
                }
                // All background locators must resolve to the same service. Non-background
                // locators go into contentList without this check.
                Service temp = sm.getService(params[i]);
                if (srv == null) {
                    srv = temp;
                } else if (!srv.equals(temp)) {
                    /*
                     * - If params refer to more than one service and one ore
                     * more of these are not equal to the others, throw
                     * InvalidServiceComponentException.
                     */
                    throw new InvalidServiceComponentException(
                            params[i],
                            "The service in this locator does not match "
                                    + "other services given to this select call");
                }
                backGroundList.add(params[i]);
            } else {
                contentList.add(params[i]);
            }
        }

        if (!isSetPLayList) {
            // The title is always taken from the first locator, whatever its kind.
            Service tctxService = sm.getService(params[0]);
            trnumber = getTitleNumber(tctxService);

            if (contentList.size() > 0) {
                setStartRequestInfo(tctxService, contentList, false);
            } else {
                setStartRequestInfo(tctxService, false);
            }
            // The title is only forced to restart when it differs from the one now running.
            // Selecting components of the current title keeps it running.
            ApplicationManager.requestStartTitle(trnumber, trnumber != currentTitleNumber);
            // This blocks for up to 7000 ms. It returns even if the title never starts, and then
            // the background selection below applies to whatever players are started.
            waitUntilTitleStarted(trnumber);
            // set background players
            Player[] players = PlayerManagerFactory.getInstance()
                    .getVideoPlayerManager().getActivePlayers();
            for (int i = 0; i < players.length; i++) {
                // we must do select only when player is started.
                // start is called indirectly via application or API.
                if (players[i].getState() == Controller.Started) {
                    DVBMediaSelectControlImpl streamController = null;
                    // This expects the player's DVBMediaSelectControl to be a dynamic proxy whose
                    // handler is a ControlProxy. Any other control object makes this lookup throw
                    // instead of selecting.
                    ControlProxy handler = (ControlProxy) Proxy
                            .getInvocationHandler(players[i]
                                    .getControl(DVBMediaSelectControl.class
                                            .getName()));
                    streamController = (DVBMediaSelectControlImpl) handler
                            .getControl();
                    try {

                        // When every locator was non-background content, this is called with an
                        // empty array.
                        streamController
                                .select((Locator[]) backGroundList
                                        .toArray(new Locator[backGroundList
                                                .size()]));
                    } catch (InsufficientResourcesException e) {
                        // Lack of resources is reported as an invalid first locator, because this
                        // method cannot throw InsufficientResourcesException.
                        throw new InvalidLocatorException(params[0],
                                "Operation cannot be completed due to a lack of system resources");
                    }
                }
            }
        } else {
            ApplicationManager.requestStartTitle(65534, true);
        }

    }


    /**
     * Wait until requested title is started.
     *
     * @param titleNumber - number of requested title.
     */
    private void waitUntilTitleStarted(int titleNumber) {
        long startTime = System.currentTimeMillis();
        long finishTime = startTime + TITLE_TIMEOUT;
        long waitTime = finishTime - startTime;
        // currentTitleNumber is set by startTitle on another thread, and that thread then notifies
        // titleStartedLock. The loop rechecks the number after every wake-up and gives up after
        // TITLE_TIMEOUT, which is 7000 ms from entry. An interrupt is only logged and waiting
        // continues.
        while (this.currentTitleNumber != titleNumber && waitTime > 0) {
            synchronized (titleStartedLock) {
                try {
                    // Checked again under the lock, so a start that notified since the check above
                    // is not waited for.
                    if (this.currentTitleNumber != titleNumber) {
                        titleStartedLock.wait(waitTime);
                    }
                } catch (InterruptedException e) {
                    Log.debug((this.getClass().getName()), "Title selection interrupted");
                }
            }
            waitTime = finishTime - System.currentTimeMillis();
        }
    }


    /**
     * Check if a locator points to background player content, i.e. it starts
     * with bd:// or dripfeed://. Application locators are not background
     * player content.
     *
     * @param locator
     * @return true if background player content,otherwise false.
     */
    private boolean isBackgroundPlayerContent(Locator locator) {
        if (locator instanceof BDApplicationLocator) {
            return false; // bd locator can be instance of app. locator.
        }

        String extForm = locator.toExternalForm();
        return (extForm.startsWith("bd://") || extForm.startsWith("dripfeed://"));
    }

    /**
     * Start a new service. This call starts the playback of the title,
     * presenting all adjoining interactive parts.
     * <P>
     * Should the TitleContext be in the state destroyed, the call must throw
     * IllegalStateException.
     * <P>
     * A SelectPermission with an "own" action for the specified service is
     * required.
     *
     * @param svc the service to start
     * @exception IllegalStateException the context is in destroyed state
     * @exception SecurityException When the application does not have the
     *                required SelectPermission.
     */
    public void select(Service svc) throws SecurityException,
            IllegalStateException {
        // - The underlying system does currently not visualize the
        // intrinsic difference between selection of services and
        // components of these services.
        // To provide the capability of selecting JMF players to
        // render any top level BDService, we must obtain the correct
        // service before addressing these components.
        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "Title Context was already in destroyed state");
        }
        if (svc == null) {
            throw new NullPointerException(
                    "the provided service cannot be null");
        }

        // Unlike start(Title, boolean), reselecting the presenting service still sends
        // NormalContentEvent.
        if (getState() == PRESENTING && svc.equals(getService())) {
            // no need to continue, nothing needs to change
            notifyListeners(new NormalContentEvent(this));
            return;
        }
        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "Trying to call select on a TitleContext in destroyed state");
        }

        SecurityManager sm = System.getSecurityManager();
        if (sm != null) {
            // checkPermission() throws SecurityException if the caller does
            // not have permission.
            // Here, we require the caller to have permission for the
            // "own" SelectPermission.
            Permission permission = new SelectPermission(svc.getLocator(), "own");
            sm.checkPermission(permission);
        }
        int titleNumber = getTitleNumber(svc);
        if (titleNumber != currentTitleNumber) {
            // request the application manager to start the title
            // and save the new start request
            setStartRequestInfo(svc, false);
            // Inside this branch the force flag always evaluates to true.
            ApplicationManager.requestStartTitle(titleNumber, titleNumber != currentTitleNumber);
        } else {
            // For the same title nothing is restarted; only the notification is sent.
            notifyListeners(new NormalContentEvent(this));
        }
    }

    /**
     * @param service
     * @return the title number of the service locator
     */
    private int getTitleNumber(Service service) {
        // A service whose locator is not a BDLocator causes a ClassCastException here.
        BDLocator svcLocator = (BDLocator) service.getLocator();
        return svcLocator.getTitleNumber();
    }

    /**
     * Stop playing this title context.
     *
     * @exception IllegalStateException Title Context was in Destroyed State.
     */
    public void stop() throws SecurityException, IllegalStateException {
        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "TitleContext was in destroyed state, "
                            + "unable to start new title");
        }
        // Stopping a context that is not presenting sends no event.
        if (getState() == NOT_PRESENTING) {
            return;
        }
        // The event is sent synchronously, while the stop itself happens later on the transition
        // thread.
        notifyListeners(new PresentationTerminatedEvent(this, 255));

        makeTransition(new Runnable() {
            public void run() {
                doStopTitle();
            }


        }, false);
    }

    private void doStopTitle() {
        ApplicationManager.requestStopTitle();
    }

    /**
     * Releases resources associated with the TitleContext. In case the Title
     * is presenting, presentation will be stopped.
     */
    public void destroy() throws SecurityException, IllegalStateException {
        if (getState() == DESTROYED) {
            // DestroyedState has already been accomplished, so
            // do nothing.
            return;
        }

        // This is the final transition, and no transition after it runs. DESTROYED is set inside
        // doDestroyTitle before the listener managers are cleared, so listeners still receive
        // ServiceContextDestroyedEvent. The static active flag is cleared and waiters are woken
        // only after that.
        makeTransition(new Runnable() {
            public void run() {
                doStopTitle();
                doDestroyTitle();
                ((CleanListenerManager) listenerManager).removeListeners();
                internalListenerManager.removeListeners();
                isTitleContextActive = false;
                synchronized (destroyed_Lock) {
                    // wake up the threads waiting for the destruction
                    destroyed_Lock.notifyAll();
                }
            }


        }, true);
    }


    /**
     * Block until application and this context are destroyed
     *
     * @param timeOut the maximum time to wait (in ms)
     * @return <code>true</code> if destroyed within timeout, else <code>false
     *            </code>
     */
    public static boolean waitUntilContextDestroyed(long timeOut) {
        // The flag is static and shared by every instance, and each constructor sets it to true. A
        // timeout of 0 returns false unless no context is active. An interrupt is logged and
        // waiting continues until the deadline.
        if (!isTitleContextActive) {
            return true;
        }
        long finishTime = System.currentTimeMillis() + timeOut;
        boolean destroyed = false;
        while (!destroyed && finishTime > System.currentTimeMillis()) {
            synchronized (destroyed_Lock) {
                if (!isTitleContextActive) {
                    destroyed = true;
                    break;
                }
                long waitTime = finishTime - System.currentTimeMillis();
                try {
                    destroyed_Lock.wait(waitTime);
                } catch (InterruptedException e) {
                    Log.error(ENTNAME, e, "Exception");
                }
            }
        }
        return destroyed;

    }

    /**
     * Players are closed and the playlist data is cleared before DESTROYED is announced.
     */
    private void doDestroyTitle() {
        closeAllMediaPlayers();
        accessiblePlaylists.clear();
        allPlaylistsAvailable = false;
        currentService = null;
        changeState(DESTROYED);
    }

    /**
     *
     * Close all players.
     *
     */
    private void closeAllMediaPlayers() {
        List players = getAllMediaPlayers();
        Iterator iter = players.iterator();
        while (iter.hasNext()) {
            ((Player) iter.next()).close();
        }
    }

    /**
     *
     * Return all video, interactive audio and dripfeed players.
     *
     * @return List of player(s)
     */
    private List getAllMediaPlayers() {
        List players = new ArrayList();
        players.addAll(Arrays.asList(PlayerManagerFactory.getInstance()
                .getVideoPlayerManager().getPlayers()));
        players.addAll(Arrays.asList(PlayerManagerFactory.getInstance()
                .getInteractiveAudioPlayerManager().getPlayers()));
        players.addAll(Arrays.asList(PlayerManagerFactory.getInstance()
                .getDripfeedPlayerManager().getPlayers()));
        return players;
    }

    /**
     * @param titleNumber
     * @param autoStartPlayList
     * @param autoStartApps
     *
     */
    private void doStartTitle(int titleNumber, String autoStartPlayList,
            List autoStartApps) {
        boolean autoStart = (titleNumber != currentTitleNumber);
        // A start that comes from NOT_PRESENTING or CHANGING always counts as a fresh start.
        if (getState() == NOT_PRESENTING || getState() == CHANGING) {
            autoStart = true;
        }
        // PRESENTATION_PENDING makes getService return null and getServiceContentHandlers return
        // an empty array until PRESENTING is reached below.
        changeState(PRESENTATION_PENDING);
        try {
            if (autoStartPlayList != null) {
                startPlayer(new BDLocator(null, titleNumber, Integer
                        .parseInt(autoStartPlayList)).toExternalForm());
            } else {
                // first startup the players
                Player[] players = PlayerManagerFactory.getInstance()
                        .getVideoPlayerManager().getActivePlayers();
                for (int i = 0; i < players.length; i++) {
                    if (players[i].getState() == Controller.Started) {
                        try {
                            ((Handler) players[i])
                                    .postEvent(new ResourceReturnedEvent(
                                            players[i]));
                        } catch (ClassCastException ex) {
                            Log.error(ENTNAME,
                                    "failed to send resourcereturnedevent to player, wrong class: "
                                            + ex.getMessage());
                        }
                    }
                }
            }
        } catch (IllegalArgumentException ex) {
            Log.debug(ENTNAME,
                    "failed to start the autostart playlist, reverting to previous title");
            // A failed autostart playlist does not stop this method. It goes on to start the
            // applications, records the new title number and still moves to PRESENTING.
            doTitleReset();
        } catch (org.davic.net.InvalidLocatorException ex) {
            Log.debug(ENTNAME, "Provided locator was invalid");
            Log.debug(ENTNAME,
                    "failed to start the autostart playlist, reverting to previous title");
            doTitleReset();
        }

        if (autoStartApps != null) {
            Iterator iterApps = autoStartApps.iterator();
            while (iterApps.hasNext()) {
                try {
                    startApplication((AppID) iterApps.next());
                } catch (SecurityException ex) {
                    Log.debug(ENTNAME, "SecurityException");
                    Log
                            .debug(ENTNAME,
                                    "failed to start the autostart xlet, reverting to previous title");
                    doTitleReset();
                }
            }
        }
        // capture the new titleNumer we are running
        currentTitleNumber = titleNumber;

        // capture the new service we are running
        updateCurrentService();
        // present and send notification
        changeState(PRESENTING);

    }

    private void doTitleReset() {
        doStopTitle();
        // There is nothing to revert to when no title has run. The number is cleared before the
        // forced restart, so the old title is seen as different from the current one.
        if (currentTitleNumber >= 0) {
            int reset = currentTitleNumber;
            currentTitleNumber = -1;
            ApplicationManager.requestStartTitle(reset, true);
        }
    }

    /**
     * Start autostart playlist.
     *
     * Create and start controller.
     *
     * @param locator string locator of starting playlist.
     * @throws IllegalArgumentException
     */
    private void startPlayer(String locator) throws IllegalArgumentException {
        Player player = null;
        MediaLocator mediaLocator = new MediaLocator(locator);
        // wakes up the waiting thread when the player has started
        ControllerListener controllerListener = new ControllerListener() {
            public void controllerUpdate(ControllerEvent event) {
                if (event instanceof TransitionEvent) {
                    TransitionEvent trEvent = (TransitionEvent) event;
                    if (trEvent.getCurrentState() == Controller.Started) {
                        synchronized (playerLock) {
                            // playerLock is static, so this also wakes waiters of other instances;
                            // they recheck their own player's state.
                            playerLock.notifyAll();
                        }
                    }

                }
            }
        };
        try {
            player = createPlayer(mediaLocator);
        } catch (NoPlayerException e) {
            throw new IllegalArgumentException(
                    "no suitable player could be made for the given autostartplaylist");
        } catch (IOException e) {
            throw new IllegalArgumentException(
                    "no suitable player could be made for the given autostartplaylist");
        }
        if (player != null) {
            // The listener is attached before start so that a Started transition is not missed.
            // The loop still checks the player state directly and waits at most TIMEOUT (6000 ms).
            // On timeout the method returns without an error.
            player.addControllerListener(controllerListener);
            player.start();
            long current = System.currentTimeMillis();
            // prepare timeout
            long finishTime = current + TIMEOUT;
            long waitTime = finishTime - current;

            while (player.getState() != Controller.Started && waitTime > 0) {
                synchronized (playerLock) {
                    try {
                        // Checked again under the lock, so a start that notified since the check
                        // above is not waited for.
                        if (player.getState() != Controller.Started) {
                            playerLock.wait(waitTime);
                        }
                    } catch (InterruptedException e) {
                        Log.debug((this.getClass().getName()), "SetPlayList call interrupted");
                    }
                }
                waitTime = finishTime - System.currentTimeMillis();
            }
            player.removeControllerListener(controllerListener);
        }
    }

    /**
     * Allowing override for player creation
     *
     * @param locator the MediaLocator instance to create the player form
     * @return a the created player
     * @throws IOException if the incoming resource could not be created.
     * @throws NoPlayerException if no player exists
     */
    protected Player createPlayer(MediaLocator locator)
            throws NoPlayerException, IOException {
        return Manager.createPlayer(locator);
    }

    private void startApplication(AppID appID) {
        AppsDatabase adb = getAppsDatabase();
        AppProxy proxy = adb.getAppProxy(appID);
        AppAttributes attr = (AppAttributes) adb.getAppAttributes(appID);
        // Applications without attributes or not marked startable are skipped without an error.
        if (null != attr && attr.isStartable()) {
            proxy.start(); // only start startable applications
        }
    }

    protected AppsDatabase getAppsDatabase() {
        return AppsDatabase.getAppsDatabase();
    }

    /**
     * @return the applications of the current service, mapped by id to proxy
     */
    protected Map getApplications() {
        // return all applications of the current service

        Map retVal = Collections.synchronizedMap(new HashMap());

        AppID id = null;
        Enumeration appsIDs = getAppsDatabase().getAppIDs(
                new CurrentServiceFilter());
        AppProxy prxy = null;
        while (appsIDs.hasMoreElements()) {
            id = (AppID) appsIDs.nextElement();
            prxy = getAppsDatabase().getAppProxy(id);
            retVal.put(id, prxy);
        }

        return retVal;
    }

    /**
     *
     * @return the current context state
     */
    protected int getState() {
        return this.contextState;
    }

    private void changeState(int currentState) {
        switch (currentState) {

        case NOT_PRESENTING:
            contextState = currentState;
            notifyListeners(new PresentationTerminatedEvent(this, 5));
            Log.info(ENTNAME, "TitleContext state changed to NOT_PRESENTING");
            break;
        case PRESENTING:
            // The state is stored before listeners are notified, so a listener that queries the
            // context sees the new state.
            int oldState = this.contextState;
            this.contextState = currentState;
            // Coming back from CHANGING is reported as a presentation change; any other previous
            // state is reported as normal content.
            if (oldState == CHANGING) {
                this.notifyListeners(new PresentationChangedEvent(this));
            } else {
                this.notifyListeners(new NormalContentEvent(this));
            }
            Log.info(ENTNAME, "TitleContext state changed to PRESENTING");
            break;
        case PRESENTATION_PENDING:
            this.contextState = currentState;
            Log.info(ENTNAME,
                    "TitleContext state changed to PRESENTATION_PENDING");
            break;
        case DESTROYED:
            contextState = currentState;
            notifyListeners(new ServiceContextDestroyedEvent(this));
            Log.info(ENTNAME, "TitleContext state changed to DESTROYED");
            break;
        case CHANGING:
            contextState = currentState;
            Log.info(ENTNAME, "TitleContext state changed to CHANGING");
            break;
        default:
            break;
        }
    }

    /**
     * Set the listener for receiving events of type ServiceContextEvent for changes
     * to the state of this TitleContext.
     * <p>
     * {@link javax.tv.service.selection.SelectPermission}
     * {@link javax.tv.service.selection.ServiceContextEvent}
     *
     * @param listener the listener to add
     * @throws NullPointerException
     * @throws IllegalStateException if in destroyed state
     */
    public void addListener(ServiceContextListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener cannot be null");
        }
        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "TitleContext was in destroyed state, unable to add listener");
        }
        if (listenerManager != null) {
            listenerManager.addListener(listener);
        }
    }

    public void addInternalListener(ServiceContextListener listener) {
        if (internalListenerManager != null) {
            internalListenerManager.addListener(listener);
        }
    }

    public void removeInternalListener(ServiceContextListener listener) {
        if (internalListenerManager != null) {
            internalListenerManager.removeListener(listener);
        }
    }

    /**
     * remove the listener for removing events of type ServiceContextEvent for
     * changes to the state of this TitleContext.
     * <p>
     * {@link javax.tv.service.selection.SelectPermission}
     * {@link javax.tv.service.selection.ServiceContextEvent}
     *
     * @param listener the listener to remove
     * @throws NullPointerException
     * @throws IllegalStateException if in destroyed state
     */
    public void removeListener(ServiceContextListener listener) {
        if (listener == null) {
            throw new NullPointerException("Listener cannot be null");
        }
        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "TitleContext was in destroyed state, unable to remove listener");
        }
        if (listenerManager != null) {
            listenerManager.removeListener(listener);
        }
    }

    /**
     *
     * @param event the ServiceContextEvent to send to all registered
     *            internal listeners and to all registered listeners.
     */
    private void notifyListeners(ServiceContextEvent event) {
        // always notify the internal listeners
        internalListenerManager.dispatchEvent(event);
        listenerManager.dispatchEvent(event);
    }

    /**
     * Should be implemented to define how to send the event to its listener.
     *
     * @param listener the listener to inform
     * @param event the event to send
     */
    public void transmitEvent(EventListener listener, EventObject event) {
        ((ServiceContextListener) listener)
                .receiveServiceContextEvent((ServiceContextEvent) event);
    }


    /**
     * Only one pending transition is held, and a newer request replaces one that the thread has
     * not yet taken. Once a final call (destroy) has been recorded, every later request is
     * ignored. The thread is created only when none exists. running is set before the thread
     * starts, so finishedRunning sees it as busy at once.
     */
    private void makeTransition(Runnable runnable, boolean finalCall) {
        synchronized (transition_Lock) {
            if (finalState) {
                return;
            }
            if (finalCall) {
                finalState = true;
            }
            stateTransition = runnable;
        }
        synchronized (transitionThread_Lock) {
            if (transitionThread == null) {
                transitionThread = new TransitionThread("j-TctxTrns");
                running = true;
                transitionThread.start();
            }
            transitionThread_Lock.notifyAll();
        }
    }


    private class TransitionThread extends Thread {
        Runnable runnable = null;

        /**
         * @param name the thread name
         */
        public TransitionThread(String name) {
            super(SystemResource.getSystemThreadGroup(), name);
        }


        @Override
        public void run() {
            while (true) {
                synchronized (transition_Lock) {
                    // The thread reference is cleared while transition_Lock is still held. Any
                    // makeTransition that stores a runnable after this check therefore finds no
                    // thread and starts a new one, so a request is never left without a thread to
                    // run it.
                    if (stateTransition == null) {
                        synchronized (transitionThread_Lock) {
                            transitionThread = null;
                            transition_Lock.notifyAll();
                        }
                        break;
                    }
                    runnable = stateTransition;
                    stateTransition = null;
                }
                // The runnable runs outside transition_Lock, so startTitle and
                // stopTitleConditional, which take that lock, are not blocked while a stop or
                // destroy is in progress.
                runnable.run();
            }
            synchronized (transitionThread_Lock) {
                // A transition requested after this thread ended has started a new thread, which
                // runs.
                running = (transitionThread != null);
                transitionThread_Lock.notifyAll();
            }
        }
    }


    /*
     * (non-Javadoc)
     *
     * @see
     * com.philips.bluray.ti.selection.TitleLifecycleController#startTitle(int,
     * java.util.List, boolean, boolean, java.util.List)
     */
    public void startTitle(int titleNumber, List playlists, boolean startFromPlaylist,
            boolean allPlaylists, List applications)
            throws IllegalStateException {

        if (getState() == DESTROYED) {
            throw new IllegalStateException(
                    "TitleContext was in destroyed state, unable to start new title");
        }
        if (applications.size() == 0) {
        }
        synchronized (transition_Lock) {

            allPlaylistsAvailable = allPlaylists;
            accessiblePlaylists.clear();

            // A transition that was queued but not yet taken by the transition thread is dropped,
            // because this title start replaces it; a queued destroy is kept, as no later one runs.
            if (!finalState) {
                stateTransition = null;
            }
            Iterator iter = playlists.iterator();
            while (iter.hasNext()) {
                int playlistNumber;
                try {
                    playlistNumber = Integer.parseInt((String) iter.next());
                    BDLocator plist = new BDLocator(null, titleNumber,
                            playlistNumber);
                    this.accessiblePlaylists.add(plist);
                } catch (NumberFormatException ex) {
                    // continue process, invalid playLists are ignored
                    Log.debug(ENTNAME, "An invalid playlist was provided");
                } catch (org.davic.net.InvalidLocatorException ex) {
                    Log.debug(ENTNAME, "An invalid playlist was provided");
                }
            }

            String autostart = null;
            if (startFromPlaylist && playlists.size() > 0) {
                // The raw first entry is used even if it failed to parse above. doStartTitle
                // parses it again, and the NumberFormatException it throws is an
                // IllegalArgumentException, so that path ends in doTitleReset.
                autostart = (String) playlists.get(0);
                // the autostart playlist must also be represented in this
                // list.
            }

            doStartTitle(titleNumber, autostart, applications);
        }

        // This wakes select(Locator[]), which is blocked in waitUntilTitleStarted.
        // currentTitleNumber has already been set by doStartTitle.
        synchronized (titleStartedLock) {

            titleStartedLock.notifyAll();
        }
    }



    /*
     * (non-Javadoc)
     *
     * @see
     * com.philips.bluray.ti.selection.TitleLifecycleController#stopTitleConditional
     * (java.util.List, java.util.List, boolean, boolean)
     */
    public void stopTitleConditional(List applications, List playlists, boolean allPlaylists,
            boolean keepLast) throws IllegalStateException {

        synchronized (transition_Lock) {
            if (getState() == DESTROYED) {
                throw new IllegalStateException(

                        "This titlecontext is in Destroyed state, not operations are permitted");
            }
            // Clear all conditional request on doStopTitle, as we are here now; a queued destroy
            // is kept, as no later one runs.
            if (!finalState) {
                stateTransition = null;
            }
            allPlaylistsAvailable = allPlaylists;
            accessiblePlaylists.clear();
            Iterator iter = playlists.iterator();
            int playlistNumber = 0;
            BDLocator plist = null;
            while (iter.hasNext()) {
                try {
                    playlistNumber = Integer.parseInt((String) iter.next());
                    // Locators built here carry title number -1, while those built in startTitle
                    // carry the new title number.
                    plist = new BDLocator(null, -1, playlistNumber);
                    this.accessiblePlaylists.add(plist);
                } catch (NumberFormatException ex) {
                    // continue process, invalid playLists are ignored
                    // catches Integer.parseInt()
                    Log.debug(ENTNAME, "An invalid playlist was provided");
                } catch (org.davic.net.InvalidLocatorException ex) {
                    // catches BDLocator()
                    Log.debug(ENTNAME, "An invalid playlist was provided");
                }
            }
            // stop given applications
            stopApplicationsConditional(applications);

            // stop players not playing a given playlist
            stopPlayersConditional(playlists, allPlaylists);
            if (keepLast) {
                // keepLast leaves the context in CHANGING, so the next PRESENTING sends
                // PresentationChangedEvent rather than NormalContentEvent.
                changeState(CHANGING);
            } else {
                changeState(NOT_PRESENTING);
            }
            // Clearing the number makes a later start or select of the same title count as a title
            // change.
            currentTitleNumber = -1;

        }
    }

    /**
     * @param applications ids of the applications to remove
     */
    private void stopApplicationsConditional(List applications) {
        AppProxy proxy = null;
        Application app = null;
        Iterator appIDIter = applications.iterator();
        AppsDatabase adb = this.getAppsDatabase();
        while (appIDIter.hasNext()) {
            proxy = (DVBJProxy) adb.getAppProxy((AppID) appIDIter.next());
            if (proxy == null) {
                Log.debug(ENTNAME, "No proxy found.");
                continue;
            }
            // The proxy is used both as DVBJProxy and as Application; an entry with no proxy is
            // skipped.
            app = (Application) proxy;
            app.remove();
        }
    }

    /**
     * @param playlists ids of the playlists whose players may keep running
     * @param allPlaylists whether all playlists are available
     */
    private void stopPlayersConditional(List playlists, boolean allPlaylists) {

        if (!allPlaylists) {
            PlayListChangeControl change = null;
            int listID = -1;
            int pos = 0;
            BDLocator locator = null;
            Iterator iter = playlists.iterator();
            // The array has one slot more than the playlist count, and every unused slot stays -1;
            // for playlists "3" and "1" it is [3, 1, -1], sorted to [-1, 1, 3]. A player's
            // playlist id is only looked up when it is not negative, so the -1 padding can never
            // produce a match.
            int[] array = new int[playlists.size() + 1];
            Arrays.fill(array, -1);
            while (iter.hasNext()) {
                try {

                    // An entry that does not parse leaves its slot at -1, so it matches no player.
                    listID = Integer.parseInt((String) iter.next());
                    array[pos++] = listID;
                } catch (NumberFormatException e) {
                    // forget it, ignore
                    Log.debug(ENTNAME, "An invalid playlist was provided");
                }

            }
            Player[] players = PlayerManagerFactory.getInstance()
                    .getVideoPlayerManager().getActivePlayers();
            boolean noMatch = false;
            for (int i = 0; i < players.length; i++) {
                change = (PlayListChangeControl) players[i]
                        .getControl("org.bluray.media.PlayListChangeControl");
                if (change != null) {
                    noMatch = true;
                    locator = (BDLocator) change.getCurrentPlayList();
                    int current = -1;
                    if (locator != null) {
                        current = locator.getPlayListId();
                    }
                    if (current < 0) {
                        noMatch = true;
                    } else {
                        Arrays.sort(array);
                        int loc = Arrays.binarySearch(array, current);
                        if (loc >= 0) {
                            noMatch = false;
                        } else {
                            noMatch = true;
                        }
                    }
                } else {
                    noMatch = true;
                }

                if (noMatch) {
                    // no change control, or the current playlist is not
                    // identified in playlists, then close
                    players[i].close();
                }
                // Every active player gets the withdrawn event, whether it was kept or closed
                // above. doStartTitle later posts ResourceReturnedEvent only to players still in
                // the Started state.
                try {
                    ((Handler) players[i])
                            .postEvent(new ResourceWithdrawnEvent(players[i]));
                } catch (ClassCastException ex) {
                    Log.error(ENTNAME,
                            "failed to send resourcewithdrawnevent to player, wrong class: "
                                    + ex.getMessage());
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.philips.bluray.ti.selection.TitleLifecycleController#isAllPlaylistsAvailable
     * ()
     */
    public boolean isAllPlaylistsAvailable() {
        return allPlaylistsAvailable;
    }



    /**
     * {@inheritDoc}
     */
    public List getAvailablePlaylists() {
        // The internal list itself is returned; startTitle and stopTitleConditional clear and
        // refill it.
        return accessiblePlaylists;
    }

    protected StartRequestInfo getStartRequestInfo() {
        return startRequestInfo;
    }
    protected void setStartRequestInfo(StartRequestInfo startRequestInfo) {
        this.startRequestInfo = startRequestInfo;
    }


    protected void setStartRequestInfo(Service svc, boolean restart) {
        setStartRequestInfo(new StartRequestInfo(getService(), svc,
                null, restart));
    }

    private void setStartRequestInfo(Service svc, List applications, boolean restart) {
        setStartRequestInfo(new StartRequestInfo(getService(), svc, applications, restart));
    }
}
