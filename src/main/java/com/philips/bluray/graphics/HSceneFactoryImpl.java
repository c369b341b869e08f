package com.philips.bluray.graphics;

import com.philips.bluray.application.lifecycle.ThreadResource;
import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.BDJClassLoader;

import org.dvb.application.AppID;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/**
 * This is an extension of the HSceneFactory which listens to application lifecycle events and clears all HScenes of the ending Applications.
 */
public class HSceneFactoryImpl extends HSceneFactory implements DestroyListener {
	private static final String ENTNAME = ThreadResource.class.getName();

	/**
	 * Registers for application destroy events as soon as it is constructed. Scenes of every
	 * application that ends after that point are then dropped.
	 */
	public HSceneFactoryImpl() {
		super(true);

		// register us with the lifecycle events
		DestroyListenerManager.addListener(this);
	}

	/**
	 * Clears the scenes before unregistering. The listener stays registered until clear has
	 * finished.
	 */
	public synchronized void dispose() {
		// make sure all application scenes are removed
   	    clear();
   	    
		// unregister us with the lifecycle events 
		cleanupListener();
	}

	/**
	 * This callback method is invoked by the Application Destroyed Events from
	 * the BD-J lifecycle. In current implementation, removes
	 * scenes from the HSceneFactory.
	 * 
	 * @param event
	 *            the Application Destroyed Event
	 */
	public void destroy(ApplicationDestroyedEvent event) {
		Log.info(ENTNAME,"called DestroyListener.destroy");
		ClassLoader cl = event.getClassLoader();
		Log.info(ENTNAME,"called DestroyListener.destroy, for CL" + cl);
		// Only a BDJClassLoader carries the AppID that keys the scene map. Any other loader makes
		// this method throw IllegalArgumentException instead of skipping the event.
		if (cl instanceof BDJClassLoader) {
			AppID appID = ((BDJClassLoader)cl).getCtx().getAppId();
			Log.info(ENTNAME,"called DestroyListener for appID: "+appID);
			cleanupHscences(appID);
		} else {
			Log.info(ENTNAME,"Unexpected Exception");
			throw new IllegalArgumentException("destroy only handles events with a BDJ-CL, cl = " + cl);
		}
	}

	private void cleanupListener() {
		// unregister us with the lifecycle events
		DestroyListenerManager.removeListener(this);
	}

	private void cleanupHscences(AppID appID) {
		// An application without a scene is ignored. The scene is looked up through its scenes
		// entry, so it is taken out of requestedScenes before that entry is removed, and then out
		// of the frame.
		if (scenes.containsKey(appID)) {
			HScene scene = (HScene)scenes.get(appID);
			if (requestedScenes.contains(scene)) {
				requestedScenes.remove(scene);
				Log.info(ENTNAME,"removed requestedScene for appID: "+appID);
			}
			dispose(scene);
			scenes.remove(appID);	
			Log.info(ENTNAME,"removed scene for appID: "+appID);
		}
	}
}
