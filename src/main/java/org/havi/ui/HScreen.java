/*
 * Builds the single screen and its three devices over the player's BDJDeviceManager. Once
 * addDeviceChangedListener is called, it keeps them in step with the player: each reported change
 * becomes a template per plane, and the matching device applies it. The static helpers hold the
 * rules for combining planes. constructScreenConfigTemplate describes one plane of a player
 * configuration. The conflicts methods test a wished configuration against another plane's current
 * one. manager is set by the first getDefaultHScreen call, so code that uses it must run after
 * that.
 */
package org.havi.ui;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;

import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.graphics.devices.BDJDeviceEvent;
import com.philips.bluray.graphics.devices.BDJDeviceListener;
import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.logger.Log;

/**
 * The player's screen: its graphics, video and background devices over the planes of the
 * player's device manager, and the rules by which the planes' configurations go together.
 * Video and background have one resolution; the graphics the same one, or 960x540 over
 * 1920x1080; all planes are interlaced or none.
 */
public class HScreen
{
	private static final String ENTNAME = HScreen.class.getName();

	/** the player's plane configuration */
	static BDJDeviceManager manager = null;

	private static HScreen defaultScreen = null;

	private HGraphicsDevice graphicsDevice;

	private HVideoDevice videoDevice;

	private HBackgroundDevice backgroundDevice;

	/**
	 * Keeps the manager from getting more than one listener from this screen.
	 */
	private boolean listening = false;

	private HScreen()
	{
	}

	/**
	 * @return the screen, made on the first call: its devices first, then their configurations,
	 *         which each device takes from the player's current configuration
	 */
	public static synchronized HScreen getDefaultHScreen()
	{
		// All three devices are made, and defaultScreen is set, before any initConfigs, so a
		// device setting up its configurations can reach the screen and the other devices without
		// building a second screen.
		if (defaultScreen == null)
		{
			manager = BDJDeviceManager.getInstance();
			HScreen screen = new HScreen();
			screen.graphicsDevice = new HGraphicsDevice(screen);
			screen.videoDevice = new HVideoDevice(screen);
			screen.backgroundDevice = new HBackgroundDevice(screen);
			defaultScreen = screen;
			screen.graphicsDevice.initConfigs();
			screen.videoDevice.initConfigs();
			screen.backgroundDevice.initConfigs();
		}
		return defaultScreen;
	}

	public HGraphicsDevice getDefaultHGraphicsDevice()
	{
		return graphicsDevice;
	}

	public HVideoDevice getDefaultHVideoDevice()
	{
		return videoDevice;
	}

	public HBackgroundDevice getDefaultHBackgroundDevice()
	{
		return backgroundDevice;
	}

	/**
	 * Has the devices follow the configuration changes the player reports.
	 */
	synchronized void addDeviceChangedListener()
	{
		if (listening)
		{
			return;
		}
		listening = true;
		manager.addDeviceChangedListener(new BDJDeviceListener()
		{
			public void deviceChanged(BDJDeviceEvent event)
			{
				follow(event.getConfiguration());
			}
		});
	}

	private void follow(BDJDeviceConfig config)
	{
		try
		{
			// A plane is updated only when the player marks it changed and its device already has
			// a current configuration.
			if (config.isGraphicsChanged() && graphicsDevice.getCurrentConfiguration() != null)
			{
				// A template built from the new player configuration picks the device's matching
				// configuration, which the device then applies.
				graphicsDevice.modifyGraphicsConfiguration(HGraphicsDevice.getCompatibleGraphicsConfiguration(constructScreenConfigTemplate(config, 0), graphicsDevice), false);
			}
			if (config.isVideoChanged() && videoDevice.getCurrentConfiguration() != null)
			{
				videoDevice.modifyVideoConfiguration(HVideoDevice.getCompatibleVideoConfiguration(constructScreenConfigTemplate(config, 1), videoDevice), false);
			}
			if (config.isBackgroundChanged() && backgroundDevice.getCurrentConfiguration() != null)
			{
				backgroundDevice.modifyBackgroundConfiguration(HBackgroundDevice.getCompatibleBackgroundConfiguration(constructScreenConfigTemplate(config, 2), backgroundDevice, config.isBackgroundStillImage()), false);
			}
		}
		catch (HConfigurationException e)
		{
			// One failure stops the steps after it: if graphics cannot follow, video and
			// background are not updated for that event.
			Log.error(ENTNAME, e, "The devices cannot follow the player's configuration " + config);
		}
	}

	/**
	 * @return whether a video is being presented
	 */
	static boolean isVideoPlaying()
	{
		// Read once into a local, so the null checks and the call below use the same screen.
		HScreen screen = defaultScreen;
		if (screen == null || screen.videoDevice.getCurrentConfiguration() == null)
		{
			return false;
		}
		try
		{
			// Playing means the video device hands out a controller; any exception from it counts
			// as not playing.
			return screen.videoDevice.getVideoController() != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * @param plane 0 graphics, 1 video, 2 background
	 * @return a template that the plane's configuration in the player's configuration fits
	 */
	static HScreenConfigTemplate constructScreenConfigTemplate(BDJDeviceConfig config, int plane)
	{
		HScreenConfigTemplate template;
		int resolution;
		// Any plane value other than 0 or 1 gives a background template.
		if (plane == 0)
		{
			template = new HGraphicsConfigTemplate();
			resolution = config.getGraphicsResolution();
		}
		else if (plane == 1)
		{
			template = new BDVideoConfigTemplate();
			// Only video templates carry KEEP_RESOLUTION, taken from the player's flag.
			template.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, HScreenConfiguration.require(config.isKeepResolution()));
			resolution = config.getVideoResolution();
		}
		else
		{
			template = new HBackgroundConfigTemplate();
			resolution = config.getBackgroundResolution();
		}
		// Interlacing and flicker filtering get the same priority: both REQUIRED on an interlaced
		// display, both REQUIRED_NOT otherwise.
		int interlaced = HScreenConfiguration.require(config.isInterlacedDisplay());
		template.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, interlaced);
		template.setPreference(HScreenConfigTemplate.FLICKER_FILTERING, interlaced);
		// The resolution must match exactly; the screen rectangle is only PREFERRED, so a
		// configuration with another area still qualifies.
		template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, HScreenDevice.getResolutionDimension(resolution), HScreenConfigTemplate.REQUIRED);
		template.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, HScreenDevice.getScreenRectangle(), HScreenConfigTemplate.PREFERRED);
		return template;
	}

	/**
	 * @return whether a graphics or background configuration as the template describes cannot go
	 *         with the video configuration
	 */
	static boolean conflictsWithVideoConfiguration(HScreenConfigTemplate template, HVideoConfiguration video)
	{
		// same is true only for a background template, so background against video needs equal
		// resolutions, while graphics against video may also use the quarter-and-full pairing.
		return video != null && conflicts(template, video, !(template instanceof HGraphicsConfigTemplate));
	}

	/**
	 * @return whether a graphics or video configuration as the template describes cannot go with
	 *         the background configuration
	 */
	static boolean conflictsWithBackgroundConfiguration(HScreenConfigTemplate template, HBackgroundConfiguration background)
	{
		return background != null && conflicts(template, background, !(template instanceof HGraphicsConfigTemplate));
	}

	/**
	 * @return whether a video or background configuration as the template describes cannot go
	 *         with the graphics configuration
	 */
	static boolean conflictsWithGraphicsConfiguration(HScreenConfigTemplate template, HGraphicsConfiguration graphics)
	{
		// Graphics is never held to equal resolutions, whichever plane it is tested against.
		return graphics != null && conflicts(template, graphics, false);
	}

	/**
	 * @param same whether the resolutions must be the same (video with background); otherwise
	 *        the graphics may also be 960x540 over 1920x1080
	 */
	private static boolean conflicts(HScreenConfigTemplate template, HScreenConfiguration other, boolean same)
	{
		Dimension resolution = (Dimension) template.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION);
		// Only a REQUIRED priority counts as interlaced; DONT_CARE or any other priority is
		// treated as not interlaced.
		boolean interlaced = template.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY) == HScreenConfigTemplate.REQUIRED;
		Dimension otherResolution = other.getPixelResolution();
		// A mismatch in interlacing is a conflict before resolution is looked at.
		if (interlaced != other.getInterlaced())
		{
			return true;
		}
		if (resolution.equals(otherResolution))
		{
			return false;
		}
		Dimension quarter = HScreenDevice.getResolutionDimension(6);
		Dimension full = HScreenDevice.getResolutionDimension(1);
		// The pair is accepted in either order. Example: 960x540 against 1920x1080, both
		// progressive, is no conflict when same is false; with same true, it conflicts.
		return same || !(resolution.equals(quarter) && otherResolution.equals(full) || resolution.equals(full) && otherResolution.equals(quarter));
	}
}
