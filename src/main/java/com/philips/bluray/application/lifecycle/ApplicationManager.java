package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.bdjo.BDJAppData;
import com.philips.bluray.application.bdjo.BDJPlayListData;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.io.dsmcc.JarMountInfo;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.security.BDJOPermissions;
import com.philips.bluray.ti.selection.ServiceContextFactoryImpl;
import com.philips.bluray.ti.selection.TitleContextImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.application.AppAttributes;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;
import org.dvb.application.RunningApplicationsFilter;

/**
 * The application manager is responsible for handling all lifecycle transitions
 * for the application (title) itself. Also apps are constructed,deconstructed
 * and initialized,destroyed.
 * 
 */
public final class ApplicationManager {
	// Stop Causes
	/**
	 * Stop cause: title change
	 */
	public final static int TITLE_CHANGE = 1;
	/**
	 * Stop cause: disc change with continued application execution
	 */
	public final static int DISC_CHANGE_CONT = 2;
	/**
	 * Stop cause: disc change with stop application execution
	 */
	public final static int DISC_CHANGE_STOP = 3;
	/**
	 * Stop cause: disc eject (extract)
	 */
	public final static int DISC_EJECT = 4;
	/**
	 * Stop cause: stop java title
	 */
	public final static int BDJ_STOP = 5;

	/**
	 * Set in initialize and cleared in dispose. stop returns early while it is null.
	 */
	private AppsDatabaseImpl appDB;

	private boolean autoFinishTitle = false;

	private RunningApplicationsFilter runningApplicationsFilter;

	private CurrentServiceFilter currentServiceFilter;

	/**
	 * Static, so it is shared by every instance and is read by getCurrentTitle and the state
	 * reports.
	 */
	private static int currentTitle = -1;

	private boolean hasStartedOnce = false;

	private static final String ENTNAME = ApplicationManager.class.getName();

	/**
	 * Current lifecycle running state.
	 */
	private int lifecycleState = LifecycleState.STOPPED;

	final static Object queueLock = new Object();

	// ////////////////// For profiler
	private static long startTime = System.currentTimeMillis();

	/**
	 * The duration is measured from class load, not from the previous call.
	 */
	static void profile(String message) {
		long timeStamp = System.currentTimeMillis();
		long duration = timeStamp - startTime;
		Log.debug(ENTNAME, message + ", Duration =" + duration);
	}

	// ///////////////////////////////////////////////////////////////

	/**
	 * Instantiate and initialize the application manager.
	 */
	ApplicationManager() {
		initialize();
	}

	/**
	 * Return the service content handler for the specified AppID if registered.
	 * 
	 * @param appID
	 *            application identifier
	 * @return service content handler for the specified AppID
	 */
	public static ServiceContentHandler getServiceContentHandler(AppID appID) {
		AppProxy proxy = org.dvb.application.AppsDatabase.getAppsDatabase()
				.getAppProxy(appID);
		// Null means no proxy is registered for the id. Otherwise the proxy is returned as an
		// Application.
		if (proxy != null) {
			return (Application) proxy;
		} else {
			return null;
		}
	}

	/**
	 * Start a new title through the title context.
	 *
	 * @param customStartTitle true if a custom start title is being used 
	 * @param currentTitle title number to start
	 * @param allPlaylists whether every playlist is accessible, passed on to the title context
	 * @param autostartPlaylist true if the title autostarts a playlist
	 * @param playListFiles list of playlist files
	 * @param autoFinishTitle whether the title finishes automatically
	 * @param discBoundFilter disc bound filter list
	 * @param discFilter disc filter list
	 * @param initialApplList list of autostart applications
	 * 
	 */
	void startTitle(boolean customStartTitle, int currentTitle,
			boolean allPlaylists, boolean autostartPlaylist,
			List playListFiles, boolean autoFinishTitle, List discBoundFilter,
			List discFilter, List initialApplList) {

		Log.info(ENTNAME, "Starting title with titlenr=" + currentTitle
				+ ", autostart_playlist=" + autostartPlaylist);

		// The service context is created only on the first start. The flag is set below even when
		// creation threw, so creation is tried again only after dispose resets the flag.
		if (!hasStartedOnce) {
			try {
				ServiceContextFactory contextFactory = ServiceContextFactory
						.getInstance();
				contextFactory.createServiceContext();

			} catch (InsufficientResourcesException e) {
				Log.error(ENTNAME, e,
						"insufficient resources while starting the title");

			} catch (SecurityException e) {
				Log.error(ENTNAME, e,
						"Security exception while starting the title");

			}

		}
		hasStartedOnce = true;

		// Stop reporting stays off while the title starts. It is switched back on only for titles
		// that finish automatically.
		ActionExecutionThread.setInformStop(false);

		BDJOPermissions permission = BDJOPermissions.getInstance();

		// Null filters become empty lists, so the permission object always receives two lists.
		if (discBoundFilter == null) {
			discBoundFilter = new ArrayList();
		}
		if (discFilter == null) {
			discFilter = new ArrayList();
		}

		permission.setAccessibleFilesAndDirs(discFilter, discBoundFilter);

		// A custom start enters CUSTOM_STARTING, which is only allowed from TITLE_CHANGE_STOPPED or
		// DISC_CHANGE_STOPPED. A normal start enters STARTING, which is only allowed from STOPPED.
		// When the move is rejected the method returns before the title number or the auto-finish
		// flag is changed.
		if (customStartTitle) {
			if (!setLifecycleRunningState(LifecycleState.CUSTOM_STARTING)) {
				return;
			}
		} else {
			if (!setLifecycleRunningState(LifecycleState.STARTING)) {
				return;
			}
		}

		this.autoFinishTitle = autoFinishTitle;

		ApplicationManager.currentTitle = currentTitle;

		try {
			// initialApplList must not be null, because its size is read here.
			Log
					.info(ENTNAME,
							"Starting title through titleContext with "
									+ initialApplList.size()
									+ " autostart applications.");
			// The title context is taken as the first service context, the one created on the
			// first start.
			TitleContextImpl titleContext = (TitleContextImpl) ServiceContextFactory
					.getInstance().getServiceContexts()[0];
			
				titleContext.startTitle(ApplicationManager.currentTitle,
							playListFiles, autostartPlaylist, allPlaylists,
							initialApplList);

		} catch (SecurityException e) {
			Log.error(ENTNAME, e,
					"Security exception while starting the title");
		}
		// STARTED is requested even when the title context threw a SecurityException.
		setLifecycleRunningState(LifecycleState.STARTED);

			Log.info(ENTNAME, "Title with titlenr =" + currentTitle
					+ " started");
		if (this.autoFinishTitle) {
			ActionExecutionThread.setInformStop(true);
		}

	}

	/**
	 * Is the lifecycle in a state where it needs to accept signals from the
	 * application and events (xletcontextevents).
	 * 
	 * @return false in the states STOPPED, STOPPING, TERMINATING, SUSPENDED and DESTROYED, true
	 *         otherwise
	 */
	boolean canStartXlet() {
		// Xlets are refused only in STOPPED, STOPPING, TERMINATING, SUSPENDED and DESTROYED.
		return (lifecycleState != LifecycleState.STOPPED
				&& lifecycleState != LifecycleState.STOPPING
				&& lifecycleState != LifecycleState.DESTROYED && lifecycleState != LifecycleState.TERMINATING
				&& lifecycleState != LifecycleState.SUSPENDED);
	}

	/**
	 * Create the applicationdatabase. Initial the application manager database
	 * with applications whose lifetime is associated with the lifetime of the
	 * application manager itself on a per disc basis. From the list of
	 * ApplicationModel filter those ones that are also autostart ones. Return
	 * this list.
	 * 
	 * @param bdjAppList
	 *            list of BDJAppData
	 * @return list of autostart apps
	 */
	List createDatabase(List bdjAppList) {
		
		List autoStartApps = new ArrayList();
		List dbEntries=new ArrayList();
		
		Iterator objects = bdjAppList.iterator();
		while (objects.hasNext()) {
			BDJAppData bdjAppData = (BDJAppData)objects.next();
			AppAttributesImpl attributes = (AppAttributesImpl) bdjAppData.getAppAttribute();
			
			AppID appID = attributes.getIdentifier();

			/*
			 * create application context
			 */
			AppContext appContext = new AppContext(appID,
					bdjAppData.getBaseDirectory());
			
			// Apps already in the database are not re-created and are not added to the autostart
			// list, even when flagged autostart. Only their context and classpath are refreshed.
			if(!appDB.contains(appID)){
				/*
				 * create the application and register with application database
				 */
				Application application = new Application(this, appID,
						bdjAppData.getClassPath(), bdjAppData.getClassName(),
						appContext);

				/* add in autostart list */
				if (bdjAppData.isAutostart()) {
					autoStartApps.add(appID);
				}
				
				dbEntries.add(new DBEntry(application,attributes));
			}
			else{
				/*need to update appContext. This is important especially on change of disc to reflect correct baseDirectory */
				Application appProxy=(Application)appDB.getAppProxy(appID);
				appProxy.update(appContext, bdjAppData.getClassPath());
				appProxy.setAppContext(appContext);
				appProxy.setClassParam(bdjAppData.getClassPath(), bdjAppData.getClassName());
			}
			
		}
		// New entries are added in one batch after the loop, so the contains check above only sees
		// entries added by earlier calls.
		appDB.addApplications(dbEntries);
		return autoStartApps;
	}

	/**
	 * Change and validate the state livecycle to the one of the handed over
	 * value.
	 * 
	 * @param lifecycleState
	 *            New state
	 * @return true on succes false othwise
	 */
	
	synchronized boolean setLifecycleRunningState(int lifecycleState) {
		// Allowed moves are STOPPED→STARTING→STARTED for a normal start,
		// TITLE_CHANGE_STOPPED or DISC_CHANGE_STOPPED→CUSTOM_STARTING→STARTED for a custom start,
		// STARTED→TITLE_CHANGE_STOPPING→TITLE_CHANGE_STOPPED on title change,
		// STARTED→EJECTING→EJECTED_UNBOUND_RUNNING on eject, and
		// EJECTED_UNBOUND_RUNNING→DISC_CHANGE_STOPPING→DISC_CHANGE_STOPPED on disc change. STOPPING
		// can be entered from STOPPED, STARTED or EJECTED_UNBOUND_RUNNING. STOPPED and DESTROYED are
		// accepted from any state. Any other value is rejected and logged.
		boolean validState = false;
		switch (lifecycleState) {
		case LifecycleState.STOPPED:
			validState = true;
			break;

		case LifecycleState.STARTING:
			if (this.lifecycleState == LifecycleState.STOPPED) {
				validState = true;
			}
			break;

		case LifecycleState.STARTED:
			if (this.lifecycleState == LifecycleState.STARTING
					|| this.lifecycleState == LifecycleState.CUSTOM_STARTING) {
				validState = true;
			}
			break;
		case LifecycleState.STOPPING:
			if (this.lifecycleState == LifecycleState.STARTED
					|| this.lifecycleState == LifecycleState.STOPPED
					|| this.lifecycleState == LifecycleState.EJECTED_UNBOUND_RUNNING) {
				validState = true;
			}
			break;
		case LifecycleState.EJECTING:
			if (this.lifecycleState == LifecycleState.STARTED) {
				validState = true;
			}
			break;
		case LifecycleState.EJECTED_UNBOUND_RUNNING:
			if (this.lifecycleState == LifecycleState.EJECTING) {
				validState = true;
			}
			break;
		case LifecycleState.TITLE_CHANGE_STOPPING:
			if (this.lifecycleState == LifecycleState.STARTED) {
				validState = true;
			}
			break;
		case LifecycleState.CUSTOM_STARTING:
			if (this.lifecycleState == LifecycleState.TITLE_CHANGE_STOPPED
					|| this.lifecycleState == LifecycleState.DISC_CHANGE_STOPPED) {
				validState = true;
			}
			break;
		case LifecycleState.TITLE_CHANGE_STOPPED:
			if (this.lifecycleState == LifecycleState.TITLE_CHANGE_STOPPING) {
				validState = true;
			}
			break;
		case LifecycleState.SUSPENDED:
			if (this.lifecycleState == LifecycleState.STARTED) {
				validState = true;
			}
			break;
		case LifecycleState.DESTROYED:
			validState = true;
			break;
		case LifecycleState.DISC_CHANGE_STOPPING:
			if (this.lifecycleState == LifecycleState.EJECTED_UNBOUND_RUNNING) {
				validState = true;
			}
			break;
		case LifecycleState.DISC_CHANGE_STOPPED:
			if (this.lifecycleState == LifecycleState.DISC_CHANGE_STOPPING) {
				validState = true;
			}
			break;
		default:
			break;
		}
		// DESTROYED is terminal. Once it is reached, later requests that pass the checks still
		// return true but change nothing and notify no one. Only STOPPED, STARTED and
		// EJECTED_UNBOUND_RUNNING are reported to BDJManager, together with the static current
		// title.
		if (validState) {
			/*
			 * DESTROYED is never left
			 */
			if (this.lifecycleState != LifecycleState.DESTROYED) {
				this.lifecycleState = lifecycleState;
				Log.info(ENTNAME, "State of application manager changed to : "
						+ LifecycleState.getName(lifecycleState));
				this.lifecycleState = lifecycleState;
				if (lifecycleState == LifecycleState.STOPPED
						|| lifecycleState == LifecycleState.STARTED
						|| lifecycleState == LifecycleState.EJECTED_UNBOUND_RUNNING) {
					BDJManager.stateChange(lifecycleState,
							currentTitle);
				}
			}
			
		} else {
			Log.warning(ENTNAME,
					"try to change applicationmanager to invalid state. Old="
							+ LifecycleState.getName(this.lifecycleState)
							+ ", " + "new="
							+ LifecycleState.getName(lifecycleState));
		}
		return validState;
	}

	/**
	 * Check whether the current TitleChange application is persistent
	 * 
	 * @param appID application identifier of application to check
	 * @param list list of persistant applications
	 * @return true, iff the application is in the list
	 */
	private boolean isPersistent(AppID appID, List list) {
		boolean eq = false;
		Iterator objects = null;
		// A null list means no app is persistent. The loop stops at the first identifier that
		// compares equal.
		if (list == null)
			return eq;
		objects = list.iterator();

		while (objects.hasNext() && !eq) {
			BDJAppData element = (BDJAppData) objects.next();
			AppID isNow = element.getAppAttribute().getIdentifier();
			if (isNow.equals(appID)) {
				eq = true;
			}
		}
		
		if (!eq) {
			return eq;
		} else {
			return true;
		}
	}

	/**
	 * Check whether the current application is persistent over the disc change
	 * 
	 * @param appID
	 *            application identifier of application to check
	 * @param list
	 *            list of persistant applications
	 * @return true, iff the application is "disc change persistent"
	 */
	private boolean isDiscChangePersistent(AppID appID, List list) {
		Log.info(ENTNAME, "Checking if appID=" + appID
				+ " is disc change persistent against a list of " + (list == null ? 0 : list.size())
				+ " 'new' applications on new disc");
		boolean eq = false;
		Iterator objects = null;
		// A null list of new-disc apps means every app is treated as not persisting.
		if (list == null) {
			Log.warning(ENTNAME, "List of application on new disc is NULL");
			return eq;
		} else {
			objects = list.iterator();
		}
		while (objects.hasNext() && !eq) {
			BDJAppData element = (BDJAppData) objects.next();
			AppID isNow = element.getAppAttribute().getIdentifier();
			if (isNow.equals(appID)) {
				Log.info(ENTNAME, "Application found on new disc");
				eq = true;
			}
		}
		if (!eq) {
			Log.info(ENTNAME, "Application not found on new disc");
			return eq;
		} else {
			return true;
		}
	}

	private String getCauseDescr(int cause) {
		String descr = "Unknown (" + cause + ")";
		switch (cause) {
		case TITLE_CHANGE:
			descr = "Title change";
			break;
		case DISC_CHANGE_CONT:
			descr = "Disc inserted (stop application(s) if not signalled in AMT)";
			break;
		case DISC_CHANGE_STOP:
			descr = "Disc inserted(stop application(s) since disc doesn't match)";
			break;
		case DISC_EJECT:
			descr = "Disc eject (stop disc bound application)";
			break;
		case BDJ_STOP:
			descr = "Stop BDJ title";
			break;
		}
		return descr;
	}

	/**
	 * Stop the running title for the given cause.
	 * 
	 * @param cause
	 *            cause to stop the title by the platform
	 * @param persistentApps
	 *            persistant applications
	 */
	void stopTitle(boolean customStop, int cause, List persistentApps) {
		Log.info(ENTNAME, "Stopping playing BDJ title due to "
				+ getCauseDescr(cause));
		autoFinishTitle = false;
		ActionExecutionThread.setInformStop(false); /* Title stopping in progress */
		// Each cause follows its own state path. Disc change needs EJECTED_UNBOUND_RUNNING, which is
		// only reached after an eject that left disc-unbound xlets running, so disc change from any
		// other state returns here without stopping anything.
		switch (cause) {
		case TITLE_CHANGE:
			if (!setLifecycleRunningState(LifecycleState.TITLE_CHANGE_STOPPING)) {
				return;
			}
			BDJManager bdjMnger = BDJManager.getInstance();
			BDJPlayListData playListData = bdjMnger.getNewTitleBDJOControl()
					.getBDJPlayListData();
			// The playlists come from the control data of the title being switched to.
			stop(cause, persistentApps, playListData.getListOfPlayListFileName(), playListData.getAccessToAllFlag());
			setLifecycleRunningState(LifecycleState.TITLE_CHANGE_STOPPED);
			break;
		case DISC_CHANGE_CONT:
			if (!setLifecycleRunningState(LifecycleState.DISC_CHANGE_STOPPING)) {
			    return;
			}
			stop(cause, persistentApps, new Vector(), false);
			setLifecycleRunningState(LifecycleState.DISC_CHANGE_STOPPED);
			break;
		case DISC_CHANGE_STOP:
			if (!setLifecycleRunningState(LifecycleState.DISC_CHANGE_STOPPING)) {
			    return;
			}
			stop(cause, persistentApps, new Vector(), false);
			setLifecycleRunningState(LifecycleState.DISC_CHANGE_STOPPED);
			break;
		case DISC_EJECT:
			if (!setLifecycleRunningState(LifecycleState.EJECTING)) {
				return;
			}
			// Eject passes an empty persistent list because persistence is decided by the
			// disc-bound flag instead.
			stop(cause, new Vector(), new Vector(), false);
			boolean hasDiscUnboundXlet = BDJManager.getInstance()
					.getNewTitleBDJOControl().hasDiscUnboundXlet();
			Log.debug(ENTNAME, "disc eject called, hasdiscunbound equals true");
			if (hasDiscUnboundXlet) {
				setLifecycleRunningState(LifecycleState.EJECTED_UNBOUND_RUNNING);
			} else {
				setLifecycleRunningState(LifecycleState.STOPPED);
			} 
			break;
		case BDJ_STOP:
			if (!setLifecycleRunningState(LifecycleState.STOPPING)) {
			    return;
			}
			stop(cause, null, new Vector(), false);
			Log.debug(ENTNAME, "Title stopped, changing lifecycle state");
			setLifecycleRunningState(LifecycleState.STOPPED);
			break;
		}

		// After a title change, jars not used by running apps are unmounted, then the class
		// loaders of apps in the current service are closed. For every other cause an empty array
		// is passed to the jar manager.
		if (cause == TITLE_CHANGE) {  
			publishUnusedJars(appDB.getAppIDs(runningApplicationsFilter));
			Enumeration newApps = appDB.getAppIDs(currentServiceFilter);
			while (newApps.hasMoreElements()) {
				AppID appID = (AppID) newApps.nextElement();
				Application appProxy = (Application) appDB.getAppProxy(appID);
				if (appProxy != null) {
					ClassLoader classLoader = appProxy.getClassLoader();
					if (classLoader instanceof BDJClassLoader) {
						((BDJClassLoader) classLoader).close();
					} else {
						Log.warning(ENTNAME, "Classloader not BDJClassLoader");
					}
				} else {
					Log.warning(ENTNAME, "Application not found in database");
				}
			}

		} else {
			Vector persistentAppsList = new Vector();
			publishUnusedJars(persistentAppsList.elements());
		}

		if (cause == BDJ_STOP) {
			Log.info(ENTNAME, "BDJ Title stopped");
		} else {
			Log.info(ENTNAME, "Stopped applications due to "
					+ getCauseDescr(cause));
		}

		autoFinishTitle = false;
	}

	/**
	 * Stop apps except for the ones specified as persistent in the previous AMT
	 * 
	 * @param cause
	 *            the cause as to why the stop-title is requested
	 * @param persistentApps
	 *            the list of distinct currently running applications associated
	 *            with the current fileset
	 * @param playListItems
	 *            playlist items passed to the title context
	 * @param allowItemMatchNotFound
	 *            passed to the title context
	 */
	private void stop(int cause, List persistentApps, List playListItems, boolean allowItemMatchNotFound) {
		boolean persistent = false;
		AppsDatabaseImpl appsDb = appDB; 

		if (appsDb == null) {
			return;
		}
		
		Iterator attributes = appsDb.getAppAttributes().iterator();
		List appIds = new ArrayList();
		List appProxies = new ArrayList();
		int total = 0;
		while (attributes.hasNext()) {
			total++;
			AppAttributes currentApp = (AppAttributes) attributes.next();
			AppID nextId = currentApp.getIdentifier();
			AppProxy nextProxy = appsDb.getAppProxy(nextId);
			Application nextApp = (Application) nextProxy;

			persistent = false;
			Log.debug(ENTNAME, "Evaluating for stop:" + nextId + ", isServiceBound=" + currentApp.getIsServiceBound()+ ", identifier =" +currentApp.getIdentifier());

			// An app is kept on title change only if it is active, not service bound and listed in
			// persistentApps. On disc change it is kept only if it is active and listed among the
			// new disc's apps. On eject it is kept only if it is active and not disc bound. Both
			// disc-change-stop and BDJ stop put every app on the stop list.
			switch (cause) {
			case TITLE_CHANGE:
				boolean appIsActive = isApplicationActive(nextProxy);
				boolean serviceBound = currentApp.getIsServiceBound();
				if (appIsActive && !serviceBound) {
					Log.info(ENTNAME, "Application " + nextId
							+ " is active and serviceUnbound");
					if (isPersistent(nextId, persistentApps)) {
						persistent = true;
						Log.info(ENTNAME, "Application " + nextId
								+ " is persistent");
					}
				}

				if (isNotPersistent(persistent)) {
					appIds.add(nextId);
					appProxies.add(nextApp);
				}
				break;
			case DISC_CHANGE_STOP:
				appIds.add(nextId);
				appProxies.add(nextApp);
				break;
			case DISC_CHANGE_CONT:
				if (isApplicationActive(nextProxy)) {
					Log.info(ENTNAME, "Evaluating app=" + nextId + " for stop");
					if (isDiscChangePersistent(nextId, persistentApps)) {
						persistent = true;
					}
				}
				if (isNotPersistent(persistent)) {
					appIds.add(nextId);
					appProxies.add(nextApp);
				}
				break;
			case DISC_EJECT:
				appIsActive = isApplicationActive(nextProxy);
				if (appIsActive && !currentApp.isDiscBound()) {// not disc bound.
					persistent = true;
				}
				if (isNotPersistent(persistent)) {
					appIds.add(nextId);
					appProxies.add(nextApp);
				}
				if (appIsActive) {
					Log.info(ENTNAME, "Evaluate " + nextId
							+ " as persistent=" + persistent
							+ ", isDiscBound=" + currentApp.isDiscBound());
				}
				break;
			case BDJ_STOP:
				appIds.add(nextId);
				appProxies.add(nextApp);
				break;
			}
		}
		
		Iterator it = appIds.iterator();
		while (it.hasNext()) {
			AppID aaId = (AppID) it.next();
			Log.debug(ENTNAME, "Going to stop "+aaId);
		}
		
		try {
			Log.info(ENTNAME, "Stopping " + appIds.size()
					+ " applications" + " out of " + total + " total");
			profile("request to stop : " + appIds.size() + " applications");
			
			Log.debug(ENTNAME, "Title context: Stopping title invoked");
			TitleContextImpl titleContext = (TitleContextImpl) ServiceContextFactory
					.getInstance().getServiceContexts()[0];
			boolean allowPlaylistMatchNotFound = false;
			// Only a title change lets the title context tolerate a playlist with no match.
			if (cause == TITLE_CHANGE) {
				allowPlaylistMatchNotFound = true;
			}
			titleContext.stopTitleConditional(appIds, playListItems, allowItemMatchNotFound, allowPlaylistMatchNotFound);
			Log.debug(ENTNAME, "Title context: Stopping title invoked returned");

		} catch (SecurityException e) {
			Log.error(ENTNAME, e,
					"Security exception while starting the title");
		}

		// BDJ stop waits for the action thread to go idle and, on timeout, forces every app in the
		// database. The other causes poll the collected proxies and, on timeout, force only the
		// app ids that were picked for stopping.
		boolean isStopped = false;
		if (cause == BDJ_STOP) {
			Log.info(ENTNAME, "Waiting till xlets are stopped");
			isStopped = waitTillStopped();
			if (!isStopped) {
			/* Force request */
			forceStopXlets(true,null); 
			}
		} else {
			Log.info(ENTNAME, "Waiting till xlets are stopped");
			if (!waitTillRemoved(appProxies)) {
				/* Force request */
				forceStopXlets(false,appIds); 
			}
		}
		// The action thread is disposed only for BDJ stop. For the other causes it stays alive for
		// the apps that keep running.
		if (cause == BDJ_STOP) {
			ActionExecutionThread.dispose();
		}

	}

	/**
	 * An application is active unless it is destroyed or not loaded.
	 * 
	 * @param appProxy
	 * @return true if the application is active
	 */
	
	private boolean isApplicationActive(AppProxy appProxy) {
		boolean isActive = false; 
		if (appProxy != null) {
			int state = appProxy.getState();
			// Every state except NOT_LOADED and DESTROYED counts as active. A null proxy counts as
			// inactive and is logged.
			isActive = state != AppProxy.NOT_LOADED && state != AppProxy.DESTROYED;
		} else {
			Log.warning(ENTNAME, "Unable to retrieve proxy");
		}
		return isActive;
	}

	private boolean isNotPersistent(boolean persistent) {
		return !persistent;
	}

	/**
	 * On timeout the state of every current-service app is written to the debug log before
	 * returning false.
	 */
	private boolean waitTillStopped() {
		Log.warning(ENTNAME, "Stopping title ");
		boolean success= ActionExecutionThread.waitForIdle(getStopTime());
		if (!success) {
		    dumpApps();
			Log.warning(ENTNAME, "Stopping title failed");
		}else{
		    Log.warning(ENTNAME, "Stopping title succeeded");}
		return success; 
	}
	/**
	 * Waits until all specified Applications are deleted or the stop time has
	 * passed
	 * @param apps
	 * @return true if all applications were deleted
	 */

	private boolean waitTillRemoved(List apps) {
		// Polls every 200 ms until the deadline. With the default 30000 ms that is about 150
		// polls. An empty list returns true on the first poll, and an interrupt does not end the
		// wait.
		long endTime = System.currentTimeMillis() + getStopTime();
		boolean allRemoved = false;
		while (!allRemoved && endTime > System.currentTimeMillis()) {
			allRemoved = allRemoved(apps);
			if (!allRemoved) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					// noop
				}
			}
		}
		return allRemoved;
	}

	private boolean allRemoved(List apps) {
		Iterator it = apps.iterator();
		while (it.hasNext()) {
			Application app = (Application) it.next();
			if (app.isDeleted() == false) {
				return false;
			}
		}
		return true;
	}

	private void dumpApps(){
	    AppsDatabase appsDatabase = AppsDatabase.getAppsDatabase();
        Enumeration it = appsDatabase.getAppIDs(new CurrentServiceFilter());
        while (it.hasMoreElements()) {
            AppID id  = (AppID) it.nextElement();
            if (appsDatabase != null) {
                AppProxy appProxy = appsDatabase.getAppProxy(id);
                AppAttributes appAttr = (AppAttributes) appsDatabase.getAppAttributes(id);
                if (appProxy != null && appAttr != null) {
                    Log.debug(ENTNAME, "Application = " + appAttr.getIdentifier() + ", class="+appAttr.getClass()+" current state= "+dumpState(appProxy.getState()));
                }
            }
        }
        // The log labels the counters by index: 0 loaded, 1 paused, 2 started, 3 destroyed.
        int[] states = ActionExecutionThread.getStates();
        Log.debug(ENTNAME, "Started : " + states[2] + ", Paused :" + states[1]
                + " , destroyed : " + states[3]
                + ", loaded " + states[0]);
	}

	
	private String dumpState(int state) {
        switch (state) {
        case AppProxy.STARTED: 
            return "STARTED";
        case AppProxy.DESTROYED: 
            return "DESTROYED";
        case 5: 
          return "LOADED";
        case AppProxy.PAUSED: 
            return "PAUSED";
        case AppProxy.NOT_LOADED: 
            return "NOT_LOADED";
        }
        return "?????"; 
    }
	
	private void publishUnusedJars(Enumeration en) {
		List currentApps = new Vector();
		
		if (en.hasMoreElements()) { 
			while (en.hasMoreElements()) {
				currentApps.add((AppID) en.nextElement());
			}
		}
		JarInfoManager.unmountUnusedJars((AppID[]) currentApps.toArray(new AppID[currentApps.size()]));
	}

	public static void requestStartTitle(int titleNr, boolean autostartPlaylist) {
		BDJManager.nativeRequestTitleChange(titleNr, autostartPlaylist);
	}

	public static void requestStopTitle() {
		BDJManager.nativeRequestTitleStop();
	}

	public static int getCurrentTitle() {
		return currentTitle;
	}

	public static void setCurrentTitle(int i) {
		currentTitle = i;
	}
	
	public void publishNewMountableJars(List mountableJarList, List bdjAppData) {
		Map mountableJarMap = new HashMap();

		Iterator it = mountableJarList.iterator();
		while (it.hasNext()) {
			String jarIdStr = (String) it.next();
			// A non-numeric jar id throws NumberFormatException and aborts the whole publish.
			int jarId = Integer.parseInt(jarIdStr);
			Integer key = new Integer(jarId);
			// A duplicate jar id keeps a single map entry; only a warning is logged.
			if (mountableJarMap.get(key) == null) {
				mountableJarMap.put(key, new ArrayList()); 
			} else {
				Log.warning(ENTNAME, "Jar exists multiple times in mountable jar list (appcacheinfo)");
			}

		}

		it = bdjAppData.iterator();
		while (it.hasNext()) {
			BDJAppData appData = (BDJAppData) it.next();
			int jarId = appData.getJarId();
			AppID appId = appData.getAppAttribute().getIdentifier();

			Integer key = new Integer(jarId);
			List currentAppIds = (List) mountableJarMap.get(key);
			// Apps whose base jar is not in the mountable list are left out of every mount record.
			if (currentAppIds == null) {
				Log.warning(ENTNAME, "Base jar defined which is not in mountable jar list :" + key);
			} else {
				currentAppIds.add(appId);
			}
		}
		
		// Jars with no apps are still published, with an empty app list. The array follows HashMap
		// order, not list order. For example, jar ids "1","2","1" and apps on jars 1 and 3 give
		// two records: jar 1 with one app and jar 2 with none, and the app on jar 3 is warned
		// about and dropped.
		JarMountInfo[] jarMountInfos = new JarMountInfo[mountableJarMap.size()];
		int updateJarMountInfoIndex=0; 
		Iterator iterateMap = mountableJarMap.keySet().iterator();
		while (iterateMap.hasNext()) { 
			Integer key = (Integer) iterateMap.next();
			ArrayList currentAppIds = (ArrayList) mountableJarMap.get(key);
			jarMountInfos[updateJarMountInfoIndex] = new JarMountInfo(key, currentAppIds);
			updateJarMountInfoIndex++;
		}
		JarInfoManager.setMountableJars(jarMountInfos);
	}
  

	/**
	 * Set up the application database and the application filters.
	 */
	private synchronized void initialize() {
		autoFinishTitle = false;
		appDB = (AppsDatabaseImpl) AppsDatabase.getAppsDatabase();
		runningApplicationsFilter = new RunningApplicationsFilter();
		currentServiceFilter = new CurrentServiceFilter();
	}

	/**
	 * The database is released first, so a later stop returns early on the null database.
	 * Resetting hasStartedOnce makes the next start create a new service context.
	 */
	void dispose() {
		if (appDB != null) {
			appDB.dispose();
			appDB = null;
		}
		ActionExecutionThread.dispose();
		if (hasStartedOnce) {
			TitleContextImpl titleContext = (TitleContextImpl) ServiceContextFactory
					.getInstance().getServiceContexts()[0];
			if (titleContext != null) {
				titleContext.destroy();
			}
			ServiceContextFactoryImpl.destroy();
			hasStartedOnce = false;
		}
	}

	/**
	 * Only apps already marked for deletion are forced. A failure for one app is logged and the
	 * loop goes on with the rest.
	 */
	private void forceStopXlets(boolean stopAll, List runningApps) { 
		List apps = runningApps;
		if (stopAll) { 
			apps = appDB.getAppIDs();
		}
		Iterator iterator = apps.iterator();
		while (iterator.hasNext()) {
			AppID current = (AppID) iterator.next();
			Application app = appDB.getApplication(current);
			if (app != null && app.willBeDeleted()) {
				XletAction xletAction = new XletAction(app, 9);
				try {
					app.xletDestroyed(xletAction);
				} catch (Exception e) {
					Log.error(ENTNAME, "force xletDestroyed for appID= "
							+ current + ", failed due to " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Reads the stop timeout in milliseconds from a system property. Integer.getInteger gives
	 * 30000 when the property is absent or not an integer.
	 */
	private int getStopTime() {
		return Integer.getInteger(
				"philips.bluray.title.stoptime", 30000).intValue();
	}

}
