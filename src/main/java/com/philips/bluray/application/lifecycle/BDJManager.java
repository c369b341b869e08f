/*
 * Drives the BD-J platform for the native player through a singleton whose public methods are
 * synchronized, so player calls run one at a time. start creates the ApplicationManager.
 * startTitle and changeDisc read the title's BDJO into newTitleBDJOControl and stop the old title
 * where needed. launchTitle then sets up graphics, keys, JARs and the database before the
 * application manager starts the applications. States come back through stateChange, and the
 * reportedState it keeps decides which branch each later player call takes.
 */
package com.philips.bluray.application.lifecycle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.bluray.ti.TitleType;

import com.philips.bluray.application.bdjo.BDJOControl;
import com.philips.bluray.application.bdjo.BDJOParseException;
import com.philips.bluray.application.bdjo.BDJPlayListData;
import com.philips.bluray.event.UserEventFactory;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.ti.DiscManagerImpl;
import com.philips.bluray.ti.TIDatabase;
import com.philips.bluray.ti.TitleImpl;

/**
 * The start of the BD-J platform: the player calls it to start and stop the platform, to play a
 * BD-J title, and when the disc is ejected or changed. It reports the lifecycle states of the
 * application manager to the player (0 no title, 3 the title runs, 13 the disc is out and the
 * applications not bound to it run), and passes the applications' requests for another title,
 * or for the end of the title, to the player, which answers by calling it again on a thread of
 * its own.
 * <p>
 * Title n is read from the BDJO of the title's data reference (BDMV/BDJO/nnnnn.bdjo).
 */
public class BDJManager
{
	private static final String ENTNAME = BDJManager.class.getName();

	/**
	 * Created on the first getInstance and never replaced; stop releases only the application
	 * manager, so start can run again on the same instance.
	 */
	private static BDJManager instance = null;

	/** the state last reported to the player */
	private static volatile int reportedState = LifecycleState.STOPPED;

	private ApplicationManager appManager = null;

	/** the BDJO of the title that starts or runs */
	private volatile BDJOControl newTitleBDJOControl = null;

	private BDJManager()
	{
	}

	public static synchronized BDJManager getInstance()
	{
		if (instance == null)
		{
			instance = new BDJManager();
		}
		return instance;
	}

	/**
	 * The player starts the platform: its services, and the application manager.
	 */
	public synchronized void start()
	{
		// A second start without a stop would create a second application manager, so it is
		// refused.
		if (appManager != null)
		{
			Log.warning(ENTNAME, "The platform runs already");
			return;
		}
		Log.info(ENTNAME, "Starting the BD-J platform");
		SystemResource.getInstance().init();
		appManager = new ApplicationManager();
	}

	/**
	 * The player plays the BD-J title: the first one, or another one while a title runs (a title
	 * change). The applications of the title still running from the last one go on.
	 */
	public synchronized void startTitle(int titleNr)
	{
		if (appManager == null)
		{
			Log.error(ENTNAME, "Title " + titleNr + " cannot start: the platform is not started");
			return;
		}
		// Only STOPPED and STARTED allow a title; in EJECTED_UNBOUND_RUNNING the next title comes
		// through changeDisc.
		if (reportedState != LifecycleState.STOPPED && reportedState != LifecycleState.STARTED)
		{
			Log.warning(ENTNAME, "Title " + titleNr + " cannot start without a disc");
			return;
		}
		// A title that cannot be read leaves the running title untouched, since nothing has been
		// stopped yet.
		if (!readTitle(titleNr))
		{
			return;
		}
		if (reportedState == LifecycleState.STARTED)
		{
			// The new title's application list goes with the stop, so applications that the new
			// title signals as well can go on.
			appManager.stopTitle(false, ApplicationManager.TITLE_CHANGE, getAppDataList(titleNr));
			// The old title's system resources are released before the new title launches.
			SystemResource.getInstance().dispose(SystemResource.BDJ_TITLE_CHANGE);
			launchTitle(true, titleNr);
		}
		else
		{
			SystemResource.getInstance().updateDisc();
			launchTitle(false, titleNr);
		}
	}

	/**
	 * The player stops the BD-J title: every application ends.
	 */
	public synchronized void stopTitle()
	{
		// Nothing to stop before start or when no title runs, so a repeated stop does nothing.
		if (appManager == null || reportedState == LifecycleState.STOPPED)
		{
			return;
		}
		appManager.stopTitle(false, ApplicationManager.BDJ_STOP, null);
		SystemResource.getInstance().dispose(SystemResource.BDJ_TITLE_STOP);
	}

	/**
	 * The disc has been ejected: the applications bound to it end, and the others go on when the
	 * title's BDJO signals one that is not bound to the disc.
	 */
	public synchronized void ejectDisc()
	{
		// The title and disc data are cleared even when no title runs, since the disc is gone in
		// every case.
		TIDatabase.getInstance().clear();
		DiscManagerImpl.reset();
		if (appManager == null || reportedState != LifecycleState.STARTED)
		{
			return;
		}
		appManager.stopTitle(false, ApplicationManager.DISC_EJECT, null);
		// reportedState is read again because the stop may have reported a new state; only when it
		// is STOPPED are the title's resources released.
		if (reportedState == LifecycleState.STOPPED)
		{
			SystemResource.getInstance().dispose(SystemResource.BDJ_TITLE_STOP);
		}
	}

	/**
	 * A disc has been inserted and the player plays its title. Applications that went on after
	 * the eject go on if the new disc has the root certificate of the old one and signals them;
	 * the others end.
	 */
	public synchronized void changeDisc(int titleNr)
	{
		TIDatabase.getInstance().clear();
		DiscManagerImpl.reset();
		// With no applications running past an eject, this is an ordinary title start, which also
		// covers a disc inserted while nothing ran.
		if (appManager == null || reportedState != LifecycleState.EJECTED_UNBOUND_RUNNING)
		{
			startTitle(titleNr);
			return;
		}
		if (!readTitle(titleNr))
		{
			return;
		}
		SystemResource resource = SystemResource.getInstance();
		// updateDisc's answer picks the cause: true gives DISC_CHANGE_CONT, false gives
		// DISC_CHANGE_STOP.
		int cause = resource.updateDisc() ? ApplicationManager.DISC_CHANGE_CONT : ApplicationManager.DISC_CHANGE_STOP;
		appManager.stopTitle(false, cause, getAppDataList(titleNr));
		resource.dispose(SystemResource.BDJ_DISC_CHANGE);
		launchTitle(true, titleNr);
	}

	/**
	 * The player stops: the title stops, then the application manager and the platform's
	 * services end.
	 */
	public synchronized void stop()
	{
		if (appManager == null)
		{
			return;
		}
		Log.info(ENTNAME, "Stopping the BD-J platform");
		// The lock is reentrant, so the nested stopTitle runs at once; the title stops before the
		// manager is marked DESTROYED and disposed.
		stopTitle();
		appManager.setLifecycleRunningState(LifecycleState.DESTROYED);
		appManager.dispose();
		// Cleared so that later player calls return early and start can create a new manager.
		appManager = null;
		SystemResource.getInstance().dispose(SystemResource.BDJ_STOP);
	}

	/**
	 * @return the BDJO of the title that starts or runs
	 */
	BDJOControl getNewTitleBDJOControl()
	{
		return newTitleBDJOControl;
	}

	/**
	 * Reads the BDJO of the title.
	 *
	 * @return false when it is not a BD-J title of the disc or its BDJO cannot be read
	 */
	private boolean readTitle(int titleNr)
	{
		TitleImpl title = TIDatabase.getInstance().getTitle(titleNr);
		// A title missing from the disc data, or of a type other than the two BD-J types, is
		// refused.
		if (title == null || (title.getServiceType() != TitleType.BDJ_MOVIE && title.getServiceType() != TitleType.BDJ_INTERACTIVE))
		{
			Log.error(ENTNAME, "Title " + titleNr + " is not a BD-J title of the disc");
			return false;
		}
		try
		{
			// Only a successful read replaces the stored BDJO, so after a failed read the previous
			// title's BDJO stays in place.
			newTitleBDJOControl = new BDJOControl(title.getDataRef());
			return true;
		}
		catch (IOException e)
		{
			Log.error(ENTNAME, e, "Cannot read the BDJO of title " + titleNr);
		}
		catch (BDJOParseException e)
		{
			Log.error(ENTNAME, e, "Invalid BDJO of title " + titleNr);
		}
		return false;
	}

	private Vector getAppDataList(int titleNr)
	{
		// Reads the BDJO stored by the last readTitle, so it must follow a successful read.
		return newTitleBDJOControl.getBDJAppDataList(DiscManagerImpl.getInstance().getCurrentDiscId(), titleNr);
	}

	/**
	 * Starts the title of the BDJO read: the graphics configuration, default font and keys of the
	 * title, its JARs mounted, its applications in the database and started.
	 *
	 * @param custom whether the title follows a title or disc change
	 */
	private void launchTitle(boolean custom, int titleNr)
	{
		BDJOControl ctl = newTitleBDJOControl;
		SystemResource resource = SystemResource.getInstance();
		try
		{
			// An invalid configuration is logged, and the rest of the title still starts.
			BDJDeviceManager.setUpInitialConfiguration(ctl.getDefaultHAViConfigurationId());
		}
		catch (IllegalArgumentException e)
		{
			Log.error(ENTNAME, e, "Invalid HAVi configuration of title " + titleNr);
		}
		HSceneFrame.setDefaultFont(ctl.getDefaultFont());
		UserEventFactory.getInstance().getEventManager().setKeyInterest(ctl.getKeys());

		String[] cacheList = ctl.getAppCacheList();
		// The cache list is stored only when it differs from the one kept.
		if (resource.checkCacheChanged(cacheList))
		{
			Log.info(ENTNAME, "The application cache of title " + titleNr + " has changed");
			resource.setCacheList(cacheList);
		}

		Vector apps = getAppDataList(titleNr);
		// The mountable JARs are published before the database is built and before any application
		// starts.
		appManager.publishNewMountableJars(ctl.getMountableJars(), apps);
		List files = new ArrayList();
		List jars = new ArrayList();
		ctl.getFilesAndDirectories(files, jars);
		// The list it returns is handed to the application manager's startTitle as the
		// applications to start.
		List autostart = appManager.createDatabase(apps);
		// The title's accessible playlists are recorded before its applications start.
		TIDatabase.getInstance().updateTitle(titleNr, ctl.getTableOfAccessiblePlayLists());

		BDJPlayListData playLists = ctl.getBDJPlayListData();
		appManager.startTitle(custom, titleNr, playLists.getAccessToAllFlag(), playLists.isAutostartFirstPlayListFlag(),
			playLists.getListOfPlayListFileName(), false, jars, files, autostart);
	}

	/**
	 * Reports a lifecycle state of the application manager to the player.
	 */
	static void stateChange(int lifecycleState, int title)
	{
		// The field is volatile and this method is unsynchronized, so a report made on another
		// thread is seen by the next player call; it is stored before the native report.
		reportedState = lifecycleState;
		Log.info(ENTNAME, "Reporting state " + LifecycleState.getName(lifecycleState) + " of title " + title);
		nativeStateChange(lifecycleState, title);
	}

	private static native void nativeStateChange(int lifecycleState, int title);

	/**
	 * Asks the player to play the title.
	 *
	 * @param restart whether the title is to start again when it is the one running
	 */
	static native void nativeRequestTitleChange(int titleNr, boolean restart);

	/**
	 * Asks the player to stop the title.
	 */
	static native void nativeRequestTitleStop();
}
