/*
 * Represents one disc xlet to the rest of the system and is also the XletContext the xlet itself
 * sees. Lifecycle requests such as load, init, start, pause, resume, stop and remove are queued as
 * XletAction objects on ActionExecutionThread. The execution side then calls back xletLoaded,
 * xletInitialized, xletStarted, xletPaused or xletDestroyed, which update currentState. Each
 * callback then either reports an AppStateChangeEvent to listeners or queues the same action again
 * so its next step runs. Destruction releases destroy listeners, registry resources, the
 * application's threads and its class loader, then returns the state to NOT_LOADED; removal also
 * drops listeners and the database entry.
 */
package com.philips.bluray.application.lifecycle;

import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.net.BDApplicationLocator;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import misc.bluray.jvmbi.ResourceRegistry;

import org.bluray.ti.DiscManager;
import org.davic.net.InvalidLocatorException;
import org.dvb.application.AppID;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.application.DVBJProxy;

public class Application implements DVBJProxy, XletContext, ServiceContentHandler {
	/**
	 * Uses the runtime class name, so a subclass logs under its own name.
	 */
	private final String ENTNAME = getClass().getName();
	private AppID appID;
	private ApplicationManager appManager;
	private Xlet xlet;

	private ClassLoader classLoader;
	private String xletClassName;
	private String classpath;
	private AppContext appContext;

	/**
	 * Set only at the end of removeApplication. After that, start is refused and a second removal
	 * returns at once.
	 */
	private boolean deleted = false;

	private boolean toBeDeleted = false;

	/**
	 * Claimed by canDestroy so only the first xletDestroyed tears things down. xletLoaded clears
	 * it so a reloaded xlet can be destroyed again.
	 */
	private boolean destroyFlag = false;
	/**
	 * Once remove() sets this, every later stop is forced whatever its argument says.
	 */
	private boolean forcedStop = false;
	/**
	 * Read without a lock by getAction, getState and resumeRequest, but written only inside the
	 * synchronized setCurrentState.
	 */
	private volatile int currentState;
	private CleanListenerManager listenerManager;
	private boolean destroyed = false;
	/**
	 * While true, getAction refuses request 4 from PAUSED, so an xlet that was started and then
	 * paused must be resumed with request 6. destroyApplication clears it.
	 */
	boolean hasBeenActive = false;

	/**
	 * Only records parameters; nothing is loaded here. xlet and classLoader stay null until
	 * xletLoaded.
	 */
	public Application(ApplicationManager ownerManager, AppID appid, String _classpath, String _className, AppContext _appContext) {
		appManager = ownerManager;
		appID = appid;

		profile("entering Constructor of " + appid);

		classpath = _classpath;
		xletClassName = _className;
		appContext = _appContext;
		currentState = NOT_LOADED;

		// removeApplication sets this to null, after which notifyTransition dispatches nothing.
		listenerManager = new CleanListenerManager(new AppStateChangeListenerAdapter());

		destroyFlag = false;
		forcedStop = false;
		classLoader = null;
		xlet = null;

		profile("Leaving Constructor of " + appid);
	}

	private void profile(String msg) {
		ApplicationManager.profile(msg);
	}

	Xlet getXlet() {
		return xlet;
	}

	AppID getAppID() {
		return appID;
	}

	public String getClassName() {
		return xletClassName;
	}

	String getClassPath() {
		return classpath;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	void setAppContext(AppContext ctx) {
		appContext = ctx;
	}

	/**
	 * Has no effect until a class loader exists, that is, before the first load or after
	 * destruction.
	 */
	void update(AppContext ctx, String path) {
		if(classLoader != null) {
			((BDJClassLoader)classLoader).update(makeURL(path),ctx);
		}
	}

	/**
	 * Splits the path on ';' and turns each entry into a file URL. A malformed entry is logged and
	 * skipped, so the array can be shorter than the entry count; an empty path yields an empty
	 * array.
	 */
	URL[]makeURL(String path) {
		StringTokenizer st = new StringTokenizer(path,";");
		Vector vector = new Vector(st.countTokens());

		File file = null;
		while( st.hasMoreTokens() ) {
			file = new File(st.nextToken());
			try {
				vector.add(file.toURL());
			} catch(MalformedURLException e) {
				Log.error(ENTNAME,"Malformed url :");
			}
		}

		URL[] urls = new URL[vector.size()];
		vector.copyInto(urls);

		return urls;
	}

	void setClassParam(String path,String ClassName) {
		classpath = path;
		xletClassName = ClassName;
	}


	private void requestStateChange(int action) throws IllegalArgumentException {
		requestXletAction(action);
	}

	private void requestStateChange(int action, boolean forced) throws IllegalArgumentException {
		requestXletAction(action, forced);
	}

	// Maps a requested action to the action to execute from the current state; 0 means invalid
	int getAction(int requestedAction) {
		int convertedAction = 0;

		switch (requestedAction) {
		// A request that needs several steps returns only the first step valid from the current
		// state. For example, request 4 gives 1 from NOT_LOADED, 2 from state 5, and 4 from
		// PAUSED.
		case 1:
			if (currentState == NOT_LOADED) {
				convertedAction = 1;
			}
			break;

		case 2:
			if (currentState == NOT_LOADED) {
				convertedAction = 1;
			} else if (currentState == 5) {
				convertedAction = 2;
			}
			break;

		// Pause is valid only from STARTED.
		case 3:
			if (currentState == STARTED) {
				convertedAction = 3;
			}
			break;

		// Resume becomes action 4, the same number start uses; unlike start, it is not blocked by
		// hasBeenActive.
		case 6:
			if (currentState == PAUSED) {
				convertedAction = 4;
			}
			break;

		case 4:
			if (currentState == NOT_LOADED) {
				convertedAction = 1;
			} else if (currentState == 5) {
				convertedAction = 2;
			} else if ((currentState == PAUSED) && !hasBeenActive) {
				convertedAction = 4;
			}
			break;

		case 5:
			// Request 5 maps to 8 from NOT_LOADED and is invalid (0) from DESTROYED.
			if ((currentState != DESTROYED) && (currentState != NOT_LOADED)) {
				convertedAction = 5;
			} else if (currentState == NOT_LOADED) {
				convertedAction = 8;
			}
			break;

		case 9:
			// Request 9 stays 9 in DESTROYED or NOT_LOADED; otherwise it is converted to 5.
			if (currentState != DESTROYED && currentState != NOT_LOADED) {
				convertedAction = 5;
			} else {
				convertedAction = 9;
			}
			break;
		}

		// The caller receives 0 in this case.
		if (convertedAction == 0) {
			Log.warning(ENTNAME, "Invalid action. CurrentState=" + currentState
					+ ", requested action=" + requestedAction);
		}

		return convertedAction;
	}

	@Override
	public int getState() {
		return currentState;
	}

	/**
	 * After destroyed is set, only new states DESTROYED, NOT_LOADED and 5 are accepted and any other
	 * is dropped.
	 * ActionExecutionThread is told the old and new state before the field changes.
	 */
	private synchronized void setCurrentState(int newState) {
		if((newState != DESTROYED &&
				newState != NOT_LOADED &&
				newState != 5) && destroyed){ // changes to initialised and start state, need to discard when already destroyed
			Log.warning(ENTNAME, "App. request to state=started/paused while already destroyed. Skip");
			return;
		}

		ActionExecutionThread.setCurrentState(currentState, newState);
		currentState = newState;
	}

	/**
	 * Action 9 is converted to 5 while the xlet is running. When xletDestroyed runs with action 9,
	 * it then removes the application.
	 */
	public void remove() {
		toBeDeleted = true;
		forcedStop = true;
		requestXletAction(9, forcedStop);
	}

	private void requestXletAction(int action, boolean forced) {
		ActionExecutionThread.queueAction(appManager,
				new XletAction(this, action, forced), false);
	}

	private void requestXletAction(int action) {
		ActionExecutionThread.queueAction(appManager, new XletAction(this, action), false);
	}

	/**
	 * Used only to continue an action already under way; it passes true, whereas new requests pass
	 * false.
	 */
	private void requestNextXletAction(XletAction action) {
		ActionExecutionThread.queueAction(appManager, action, true);
	}

	/**
	 * Clearing destroyFlag re-arms canDestroy for this newly loaded xlet.
	 */
	void xletLoaded(ClassLoader loader, Xlet newXlet, XletAction action) {
		xlet = newXlet;
		classLoader = loader;
		destroyFlag = false;
		setCurrentState(5);
		// The transition is reported only when the executing action is a plain load. Any other
		// action, such as an init or start that had to load first, is queued again so its next
		// step can run.
		if (action.getAction() == 1) {
			notifyTransition(action.getFromState(), 5, false);
		} else {
			requestNextXletAction(action);
		}
	}

	void xletInitialized(XletAction action) {
		// Must be cleared before setCurrentState(PAUSED). Otherwise, after an earlier destroy,
		// setCurrentState would drop PAUSED.
		destroyed = false;
		setCurrentState(PAUSED);

		if (action.getAction() == 2) {

			notifyTransition(action.getFromState(), PAUSED, false);

		} else {
			requestNextXletAction(action);
		}
	}

	void xletStarted(XletAction action) {
		profile("xlet started " + appID);
		setCurrentState(STARTED);

		hasBeenActive = true;

		// Start never queues another step. Any action other than 4 or 6 reaching here produces no
		// event.
		if (action.getAction() == 4
				|| action.getAction() == 6) {

			notifyTransition(action.getFromState(), STARTED, false);
		}
	}

	void xletRemoved() {
		profile("xlet removed" + appID);

		removeApplication();
	}

	/**
	 * A null action means the xlet paused itself through notifyPaused. The old state is then
	 * captured before the change so the event has the right source state.
	 */
	void xletPaused(XletAction action) {
		if (action != null) {
			setCurrentState(PAUSED);
			if (action.getAction() == 3) {
				notifyTransition(action.getFromState(), PAUSED,
						false);
			} else {
				requestNextXletAction(action) ;
			}
		} else {
			int from = currentState ;
			setCurrentState(PAUSED);
			notifyTransition(from, PAUSED, false) ;
		}
	}

	void notifyFailure(int failedAction) {
		// The state reported as the target of the failed transition; currentState itself is not
		// changed. Example: a failed action 2 reports currentState to PAUSED with failed=true.
		// Unlisted actions report 8.
		int newRestoredState = 8;

		switch (failedAction) {
		case 1:
			newRestoredState = 5;
			break;
		case 2:
			newRestoredState = PAUSED;
			break;
		case 4:
		case 6:
			newRestoredState = STARTED;
			break;
		case 3:
			newRestoredState = PAUSED;
			break;
		case 5:
			newRestoredState = DESTROYED;
			break;
		}

		Log.debug(ENTNAME, "failure in transition request action = "
				+ failedAction + ", currentState =" + currentState);

		// The event's source is the unchanged current state.
		notifyTransition(currentState, newRestoredState, true);
	}

	/**
	 * Synchronized test-and-set: only the first caller gets true until xletLoaded resets the flag.
	 */
	private boolean canDestroy() {
		synchronized(this) {
			if(destroyFlag) { // multiple destroy is already pending
				return false ;
			}
			destroyFlag = true ;
			return true ;
		}
	}

	/**
	 * A null action means the destroy came from the xlet through notifyDestroyed and
	 * DestroyThread.
	 */
	void xletDestroyed(XletAction action) {
		Log.info(ENTNAME, "XletDestroyed invoked for appId=" + appID);

		if(!canDestroy()) { // Destroy has already been invoked or is in progress
			// Later callers still get the transition to DESTROYED and, for action 9, the removal.
			renofityTransition(action) ;
			return ;
		}

		/**  at this point we destroy everything **/
		destroyApplication();

		if (action != null) {
			setCurrentState(DESTROYED);
			notifyTransition(action.getFromState(), DESTROYED, false);
		} else {
			int from = currentState ;
			setCurrentState(DESTROYED);
			notifyTransition(from, DESTROYED, false) ;
		}
		// This is set only after listeners have seen the transition to DESTROYED. xletInitialized
		// clears it.
		destroyed = true ;
		profile("xlet destroyed " + appID);

		if (action != null && action.getAction() == 9) {
			xletRemoved();
		}

		ActionExecutionThread.destroy(this);

		// Ending in NOT_LOADED, the constructor's state, lets getAction map a later request 1, 2 or 4
		// to action 1 again.
		setCurrentState(NOT_LOADED);
	}

	/**
	 * Dispatches a DESTROYED event only when the state is NOT_LOADED. While the first destroy is
	 * still running, a duplicate caller sends nothing.
	 */
	private void renofityTransition(XletAction action) {
		Log.info(ENTNAME, "xletDestroyed invoked but skipped since xlet already destroyed/being destroyed");
		if(currentState == NOT_LOADED) { // notify has not been sent
			notifyTransition((action != null ? action.getFromState() : currentState),
							DESTROYED,
							false) ;
		}
		if (action != null && action.getAction() == 9) {
			xletRemoved();
		}
	}

	/**
	 * Runs the destroy path on its own thread, then calls checkRunning, as notifyPaused does after
	 * pausing.
	 */
	public class DestroyThread extends Thread {
		public void run() {
			xletDestroyed(null);
			ActionExecutionThread.checkRunning();
		}
	}
	@Override
	public void notifyDestroyed() {
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public Object run() {
					DestroyThread td = new DestroyThread();
					td.setName("j-destroyXlet");
					td.start();
					return null;
				}
			});
		} catch (PrivilegedActionException exc) {
			Log.error(ENTNAME, exc);
		}
	}

	@Override
	public void notifyPaused() {
		xletPaused(null);
		ActionExecutionThread.checkRunning();
	}

	@Override
	public void resumeRequest() {
		// Requests in any state other than PAUSED are ignored.
		if (currentState == PAUSED) {
			resume();
		}
	}

	// XletContext implementation
	@Override
	public Object getXletProperty(String key) {
		// Assumes the database returns AppAttributesImpl for this AppID.
		return ((AppAttributesImpl) AppsDatabase.getAppsDatabase()
				.getAppAttributes(appID)).getProperty(key);
	}

	@Override
	public void addAppStateChangeEventListener(AppStateChangeEventListener s) {
		if (s != null) {
			listenerManager.addListener(s);
		}
	}

	@Override
	public void removeAppStateChangeEventListener(AppStateChangeEventListener s) {
		ListenerManager tmpListenerManager = listenerManager;

		if (listenerManager != null && s != null) {
			tmpListenerManager.removeListener(s);
		}
	}

	@Override
	public void pause() {
		requestStateChange(3);
	}

	@Override
	public void resume() {
		requestStateChange(6);
	}

	@Override
	public void start() {
		start(null);
	}

	@Override
	public void start(String[] args) {
		// Checked in order: the system must allow starts, and the application must not be deleted.
		// Arguments are stored as caller parameters before the request is queued.
		if (!appManager.canStartXlet()) {
			Log.info(ENTNAME, "Xlet start refused since system is stopping/stopped");
			return;
		}
		Log.info(ENTNAME, "Free memory : " + Runtime.getRuntime().freeMemory() + "");
		if (deleted) {
			Log.warning(ENTNAME, "Trying to start an application which has been deleted");
			return;
		}
		if (args != null) {
			((AppAttributesImpl) AppsDatabase.getAppsDatabase().getAppAttributes(appID)).setCallerParameters(args);
		}

		requestStateChange(4);
	}

	@Override
	public void stop(boolean unconditional) {
		boolean isForced = unconditional;

		if (forcedStop) {
			isForced = true;
		}

		requestStateChange(5, isForced);
	}

	@Override
	public void init() {
		requestStateChange(2);
	}

	@Override
	public void load() {
		requestStateChange(1);
	}

	/**
	 * Works on a local copy because removeApplication can set the field to null from another
	 * thread.
	 */
	private void notifyTransition(int from, int to, boolean failed) {
		ListenerManager tmpListenerManager = listenerManager;
		if (tmpListenerManager != null) {
			tmpListenerManager.dispatchEvent(new AppStateChangeEvent(appID,
					from, to, this, failed));
		}
	}

	@Override
	public Locator[] getServiceContentLocators() {
		try {
			return new Locator[] { new BDApplicationLocator(DiscManager
					.getDiscManager().getCurrentDisc().getId(),
					65535, 1999) };
		} catch (InvalidLocatorException e) {
			// Rethrown unchecked, keeping only the message.
			throw new RuntimeException(e.getMessage());
		}
	}

	public AppContext getAppContext() {
		return appContext;
	}

	boolean willBeDeleted() {
		return toBeDeleted;
	}

	boolean isDeleted() {
		return deleted;
	}

	/**
	 * Removes all listeners of this Xlet and its entry in the
	 * applications database.
	 */
	void removeApplication() {
		// The deleted flag makes removal run once. Both xletDestroyed and renofityTransition can
		// call this.
		if (deleted) {
			return;
		}

		ListenerManager tmpListenerManager = listenerManager;
		// The field is set to null before the listeners are cleared, so notifyTransition stops
		// dispatching events first.
		listenerManager = null;
		if (tmpListenerManager != null) {
			tmpListenerManager.removeListeners();
		}

		ActionExecutionThread.destroy(this);

		AppsDatabaseImpl appsDatabase = (AppsDatabaseImpl) AppsDatabase
				.getAppsDatabase();
		if (appsDatabase == null) {
			Log.warning(ENTNAME, "AppsDatabase is null");
		} else {
			appsDatabase.removeApplicationFromDB(appID);
		}

		deleted = true;
	}

	void destroyApplication() {
		Log.info(ENTNAME,
				"request to destroy resources for " + classLoader);
		if (classLoader != null) {
			Log.info(ENTNAME,
					"invoke destroy listeners for classloader= "
							+ classLoader);
			// Release order matters: destroy listeners tied to the class loader, then registry
			// resources, then the application's threads, and finally the class loader itself.
			DestroyListenerManager.destroy(classLoader);
		}
		// then what the application holds through the registry, such as its device reservations
		((ResourceRegistryImpl) ResourceRegistry.getInstance()).destroy(appID);
		xlet = null;
		hasBeenActive = false;

		ThreadGroup tmpTGroup = ActionExecutionThread.getThreadGroup(this);
		if (tmpTGroup != null) {
			// The thread running the current action, if any, is passed to stopThreads in its own
			// list, apart from the group.
			ActionThread actTh = ActionExecutionThread.getActionThread(this);
			List passedThreads = new ArrayList();
			if (actTh != null) {
				passedThreads.add(actTh.getThread());
			}
			ThreadResource.stopThreads(tmpTGroup, passedThreads);
		} else {
			Log.error(ENTNAME, "Unable to find ThreadGroup for application "
					+ appID);
		}

		// classLoader is null here if the xlet was never loaded or was already destroyed; it is
		// then skipped without logging.
		if (classLoader instanceof BDJClassLoader) {
			((BDJClassLoader) classLoader).destroy();
		} else if (classLoader != null) {
			Log.error(
					ENTNAME,
					"Xlet not loaded with BDJClassloader or classloader already destroyed, classloader="
							+ classLoader);
		}
		classLoader = null;
	}
}
