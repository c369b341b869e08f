/*
 * Gives each application at most one scene at a time and tracks the scenes it has handed out.
 * getInstance builds the platform's factory by reflection on first use. The get methods look up
 * the caller's AppID in scenes and go through createScene, which asks HScene for the best
 * template, places a hidden scene in the shared HSceneFrame and records it in both scenes and
 * requestedScenes. dispose and clear undo this, which frees the AppID for a new scene. Every
 * method that touches the two collections is synchronized on the factory.
 */
package org.havi.ui;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;


import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;

/**
 * Gives applications their scenes: each application has one scene at a time, in the frame of
 * the graphics plane (HSceneFrame), which the factory sizes to the plane and shows. The
 * platform's factory is com.philips.bluray.graphics.HSceneFactoryImpl.
 */
public class HSceneFactory
{
	/**
	 * Set only by a constructor called with register true; the last such factory built replaces
	 * any earlier one.
	 */
	private static HSceneFactory instance = null;

	/** the scene of each application, by AppID (null: the platform) */
	protected Map scenes = new HashMap();

	/** the scenes handed out */
	protected Collection requestedScenes = new ArrayList();

	/**
	 * @param register whether this factory becomes the one getInstance gives
	 */
	protected HSceneFactory(boolean register)
	{
		if (register)
		{
			instance = this;
		}
	}

	/**
	 * Builds the class named below on the first call, then returns whatever instance holds; the
	 * object built becomes the instance only if its constructor passes register true. Any
	 * reflection failure, including an exception thrown by that constructor, becomes an
	 * IllegalStateException.
	 */
	public static synchronized HSceneFactory getInstance()
	{
		if (instance == null)
		{
			try
			{
				Class.forName("com.philips.bluray.graphics.HSceneFactoryImpl").getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("No scene factory: " + e);
			}
		}
		return instance;
	}

	/**
	 * @return the application's scene: its existing one, or a new one over the whole graphics
	 *         plane
	 */
	public synchronized HScene getDefaultHScene()
	{
		HScene scene = (HScene) scenes.get(AppInfo.getAppId());
		// createScene can still return null here when the device cannot meet the full-plane
		// template.
		return (scene != null) ? scene : createScene(new HSceneTemplate());
	}

	/**
	 * @return a new scene as close to the template as the graphics device allows, or null when
	 *         the application has a scene or a REQUIRED preference cannot be met
	 */
	public synchronized HScene getBestScene(HSceneTemplate template)
	{
		// An application that already holds a scene gets null, not its existing scene as
		// getDefaultHScene would give.
		return scenes.containsKey(AppInfo.getAppId()) ? null : createScene(template);
	}

	/**
	 * @return a new scene over the whole plane of the device, or null when the application has a
	 *         scene or the device is not the screen's graphics device
	 */
	public synchronized HScene getFullScreenScene(HGraphicsDevice device)
	{
		// Only the default graphics device of the default screen is accepted, compared by
		// identity.
		if (scenes.containsKey(AppInfo.getAppId()) || device != HScreen.getDefaultHScreen().getDefaultHGraphicsDevice())
		{
			return null;
		}
		return createScene(new HSceneTemplate());
	}

	private HScene createScene(HSceneTemplate template)
	{
		// A null template means a REQUIRED wish cannot be met; in that case nothing is added to
		// the frame or to the collections.
		HSceneTemplate best = HScene.updateGraphicsDevice(template);
		if (best == null)
		{
			return null;
		}
		HScene scene = new HScene();
		// The scene starts hidden even though the frame is made visible below.
		scene.setVisible(false);
		scene.setBounds(HScene.getTemplateRectangle(best));
		Frame frame = HSceneFrame.getInstance();
		frame.add(scene);
		// The frame is sized and shown only while it is not showing, to the resolution of the
		// graphics plane in the player's active configuration; later scenes go into the frame as
		// it is.
		if (!frame.isShowing())
		{
			frame.setSize(BDJDeviceConfig.getDimension(HScreen.manager.getActiveConfiguration().getGraphicsResolution()));
			frame.setVisible(true);
		}
		// Recorded under the caller's AppID, which getBestScene and getFullScreenScene check to
		// refuse a second scene.
		scenes.put(AppInfo.getAppId(), scene);
		requestedScenes.add(scene);
		return scene;
	}

	/**
	 * @return the template filled in for the graphics device: the template's graphics
	 *         configuration when it is one of the device's, else the current one; the size and
	 *         location asked for, else the whole plane at (0, 0); null when a REQUIRED size or
	 *         location does not fit the plane
	 */
	public HSceneTemplate getBestSceneTemplate(HSceneTemplate template)
	{
		HGraphicsDevice device = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
		HGraphicsConfiguration config = device.getCurrentConfiguration();
		Object wanted = template.getPreferenceObject(HSceneTemplate.GRAPHICS_CONFIGURATION);
		// A value that is not an HGraphicsConfiguration is passed as null; the wanted
		// configuration is used only when the device reports a location for it other than -1.
		if (device.getConfigArrayLocation((wanted instanceof HGraphicsConfiguration) ? (HGraphicsConfiguration) wanted : null) != -1)
		{
			config = (HGraphicsConfiguration) wanted;
		}
		Dimension plane = config.getPixelResolution();
		Rectangle area = HScene.getTemplateRectangle(template);
		// The location is reset before the size is filled in, so a missing size is measured from
		// the resulting corner: on a 1920x1080 plane (-1, -1, -1, -1) becomes (0, 0, 1920, 1080),
		// and (100, 50, -1, -1) becomes (100, 50, 1820, 1030).
		if (area.x < 0 || area.y < 0)
		{
			area.setLocation(0, 0);
		}
		if (area.width < 0 || area.height < 0)
		{
			area.setSize(plane.width - area.x, plane.height - area.y);
		}
		// One REQUIRED size or location puts the whole area to the fit check; without one, an area
		// that overflows the plane is passed on as asked.
		boolean required = template.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_DIMENSION) == HSceneTemplate.REQUIRED
			|| template.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_DIMENSION) == HSceneTemplate.REQUIRED
			|| template.getPreferencePriority(HSceneTemplate.SCENE_PIXEL_LOCATION) == HSceneTemplate.REQUIRED
			|| template.getPreferencePriority(HSceneTemplate.SCENE_SCREEN_LOCATION) == HSceneTemplate.REQUIRED;
		// Example: an area of 1000x600 at (1000, 500) on a 1920x1080 plane ends at x 2000, so it
		// is not contained and the result is null.
		if (required && !new Rectangle(plane).contains(area))
		{
			return null;
		}
		// The result states pixels only, every preference REQUIRED; screen-coordinate wishes of
		// the input are not carried over.
		HSceneTemplate best = new HSceneTemplate();
		best.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, config, HSceneTemplate.REQUIRED);
		best.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, area.getSize(), HSceneTemplate.REQUIRED);
		best.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(area.x, area.y), HSceneTemplate.REQUIRED);
		return best;
	}

	/**
	 * Moves and resizes the scene to the best scene template for the template, as far as it can be
	 * met; the graphics configuration stays.
	 *
	 * @return the template of the scene as it then is
	 */
	public HSceneTemplate resizeScene(HScene scene, HSceneTemplate template)
	{
		scene.resizeSceneTemplate(template);
		return scene.getSceneTemplate();
	}

	/**
	 * Takes the scene out of the frame; the application may then get a new one.
	 */
	public synchronized void dispose(HScene scene)
	{
		// The flag makes a second call do nothing, so clear can meet scenes that were already
		// disposed.
		if (scene.disposed)
		{
			return;
		}
		scene.disposed = true;
		Frame frame = HSceneFrame.getInstance();
		// The frame is repainted so the area the scene covered is drawn again without it.
		frame.remove(scene);
		frame.repaint();
		requestedScenes.remove(scene);
		// Every entry holding this scene is removed, matched by identity whatever its AppID, which
		// lets that application get a new scene.
		for (Iterator i = scenes.values().iterator(); i.hasNext();)
		{
			if (i.next() == scene)
			{
				i.remove();
			}
		}
	}

	/**
	 * Disposes every scene.
	 */
	protected synchronized void clear()
	{
		// Copied into an array first, because dispose removes from requestedScenes while the loop
		// runs.
		HScene[] all = (HScene[]) requestedScenes.toArray(new HScene[requestedScenes.size()]);
		for (int i = 0; i < all.length; i++)
		{
			dispose(all[i]);
		}
	}
}
