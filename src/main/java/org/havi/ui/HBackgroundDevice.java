/*
 * Models a screen's background plane as a device with a fixed table of 24 background
 * configurations. It picks the best entry for a template and applies a chosen entry through the
 * screen's device manager. initConfigs must run first: it fills the table, sets the default and
 * selects a starting entry from the manager's active configuration. getBestConfiguration scores
 * each compatible entry by its unmet preferences and by conflicts with the current configurations
 * of the screen's default graphics and video devices. setBackgroundConfiguration checks ownership,
 * asks the manager, adjusts graphics and video when the manager reports them changed, and repeats
 * the request; the package-private modify methods only switch currentConfig and fire a screen
 * configuration event.
 */
package org.havi.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.logger.Log;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class HBackgroundDevice extends HScreenDevice {
	/**
	 * Entries stay null until initConfigs fills them. Indices 0–11 hold plain configurations and
	 * 12–23 hold still-image configurations with the same parameters. getBestConfiguration calls a
	 * method on every entry, so it needs the table filled first.
	 */
	private HBackgroundConfiguration[] configs = new HBackgroundConfiguration[24];
	private HScreen hScreen = null;
	private HBackgroundConfiguration defaultConfig = null;
	/**
	 * Used as the log tag when initConfigs cannot apply the starting configuration.
	 */
	private static final String ENTNAME = HBackgroundDevice.class.getName();

	/**
	 * Leaves hScreen null, so methods that read the default graphics or video device need the
	 * other constructor.
	 */
	protected HBackgroundDevice() {
	}

	/**
	 * hScreen is required by getBestConfiguration and setBackgroundConfiguration, which read the
	 * screen's default graphics and video devices from it.
	 */
	HBackgroundDevice(HScreen hScreen) {
		this();
		this.hScreen = hScreen;
		hScreen.addDeviceChangedListener();
	}

	/**
	 * Returns the device's own array, not a copy, so writing into it changes the table that
	 * selection and validation use.
	 */
	public HBackgroundConfiguration[] getConfigurations() {
		return configs;
	}

	/**
	 * Null until initConfigs runs, then the first still-image entry at index 12.
	 */
	public HBackgroundConfiguration getDefaultConfiguration() {
		return defaultConfig;
	}

	/**
	 * A null template returns the default configuration. Otherwise each compatible, non-excluded
	 * entry gets a score, and the lowest score wins. Null is returned when no entry qualifies. For
	 * example, if entries 3 and 5 both score 2 and nothing scores lower, entry 3 is returned,
	 * because only a strictly lower score replaces the current best.
	 */
	public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate template) {
		HBackgroundConfiguration bestConfig = null;
		int bestScore = Integer.MAX_VALUE;
		if (template == null) {
			return getDefaultConfiguration();
		}
		HBackgroundConfigTemplate templateCopy = new HBackgroundConfigTemplate(
				template);
		// While video plays, a DONT_CARE resolution preference is pinned to the video device's
		// current resolution as REQUIRED, on a copy so the caller's template is not altered.
		if (HScreen.isVideoPlaying()
				&& templateCopy.getPreferencePriority(HBackgroundConfigTemplate.PIXEL_RESOLUTION) == HBackgroundConfigTemplate.DONT_CARE) {
			templateCopy.setPreference(HBackgroundConfigTemplate.PIXEL_RESOLUTION, hScreen
					.getDefaultHVideoDevice().getCurrentConfiguration()
					.getPixelResolution(), HBackgroundConfigTemplate.REQUIRED);
		}
		// Scanning in table order means ties go to the lowest index.
		for (int i = 0; i < configs.length; i++) {
			HBackgroundConfiguration candidate = configs[i];
			// number of unmet preferences; lower is better
			int score = 0;
			// Incompatible entries are skipped before any conflict check, so they can never be
			// chosen.
			if (!candidate
					.isBackgroundCompatibleConfiguration(templateCopy)) {
				continue;
			}
			boolean graphicsExcluded = false;
			boolean videoExcluded = false;
			HBackgroundConfigTemplate candidateTemplate = candidate.getConfigTemplate();
			// Conflicts are judged against the current configurations of the screen's default
			// devices, so the result can change after graphics or video are reconfigured.
			HGraphicsDevice graphicsDevice = hScreen
					.getDefaultHGraphicsDevice();
			// REQUIRED excludes a conflicting candidate and PREFERRED costs it one point;
			// REQUIRED_NOT excludes a candidate without conflict and PREFERRED_NOT costs it one point.
			int graphicsPriority = templateCopy.getPreferencePriority(HBackgroundConfigTemplate.ZERO_GRAPHICS_IMPACT);
			if (HScreen.conflictsWithGraphicsConfiguration(
					candidateTemplate, graphicsDevice
							.getCurrentConfiguration())) {
				if (graphicsPriority == HBackgroundConfigTemplate.REQUIRED)
					graphicsExcluded = true;
				if (graphicsPriority == HBackgroundConfigTemplate.PREFERRED)
					score++;
			} else {
				if (graphicsPriority == HBackgroundConfigTemplate.REQUIRED_NOT)
					graphicsExcluded = true;
				if (graphicsPriority == HBackgroundConfigTemplate.PREFERRED_NOT)
					score++;
			}
			HVideoDevice videoDevice = hScreen.getDefaultHVideoDevice();
			int videoPriority = templateCopy.getPreferencePriority(HBackgroundConfigTemplate.ZERO_VIDEO_IMPACT);
			if (HScreen.conflictsWithVideoConfiguration(
					candidateTemplate, videoDevice
							.getCurrentConfiguration())) {
				if (videoPriority == HBackgroundConfigTemplate.REQUIRED)
					videoExcluded = true;
				// A graphics exclusion is folded in here, so only videoExcluded decides; e.g. a
				// PREFERRED graphics conflict plus 3 unmatched preferences gives a score of 4.
				videoExcluded |= graphicsExcluded;
				if (videoPriority == HBackgroundConfigTemplate.PREFERRED)
					score++;
			} else {
				if (videoPriority == HBackgroundConfigTemplate.REQUIRED_NOT)
					videoExcluded = true;
				videoExcluded |= graphicsExcluded;
				if (videoPriority == HBackgroundConfigTemplate.PREFERRED_NOT)
					score++;
			}
			// Excluded candidates are never compared, whatever their score.
			if (!videoExcluded) {
				// Each preference of the template that this candidate does not meet adds one point
				// on top of the conflict points counted above.
				score += candidate
						.getUnmatchedCountForHBackgroundConfigTemplate(templateCopy);
				// bestScore starts at Integer.MAX_VALUE, so the first eligible candidate is always
				// taken.
				if (score < bestScore) {
					bestScore = score;
					bestConfig = candidate;
				}
			}
		}
		return bestConfig;
	}

	/**
	 * Templates are tried in array order, and the first non-null result is returned. A null array,
	 * an empty array or all-null results give null. A null element yields the default
	 * configuration, because the single-template overload returns it.
	 */
	public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate templates[]) {
		HBackgroundConfiguration configuration = null;
		if (templates != null) {
			for (int i = 0; i < templates.length; i++) {
				configuration = getBestConfiguration(templates[i]);
				if (configuration != null) {
					return configuration;
				}
			}

			return configuration;
		} else {
			return configuration;
		}
	}

	/**
	 * The inherited currentConfig may be null until a configuration has been applied.
	 */
	public HBackgroundConfiguration getCurrentConfiguration() {
		return (HBackgroundConfiguration) currentConfig;
	}

	/**
	 * A null argument throws NullPointerException before any permission check. An argument equal
	 * to the current configuration returns true without contacting the manager. Only entries found
	 * in the table are accepted.
	 */
	public boolean setBackgroundConfiguration(HBackgroundConfiguration configuration)
			throws SecurityException, HPermissionDeniedException,
			HConfigurationException {
		if (configuration == null) {
			throw new NullPointerException();
		}
		// With no client reserved the call fails at once. Otherwise the owner's application id
		// must match the calling application's id.
		if (getClient() == null || getOwner().appID != AppInfo.getAppId()) {
			throw new HPermissionDeniedException();
		}
		boolean result = false;
		if (configuration.equals(currentConfig)) {
			result = true;
		} else {
			// Membership uses equals, so an equal configuration object that is not from this table
			// is still accepted.
			if (getConfigArrayLocation(configuration) == -1) {
				throw new HConfigurationException("Invalid background configuration");
			}
			// The manager is told the resolution type, whether the configuration is interlaced and
			// whether it is a still image. A null answer means the request was refused, and
			// nothing has changed on this device yet.
			BDJDeviceConfig deviceConfig = HScreen.manager.setBackgroundConfiguration(
					getResolutionType(configuration.getPixelResolution()),
					configuration.getInterlaced(),
					configuration instanceof HStillImageBackgroundConfiguration);
			if (deviceConfig == null) {
				throw new HConfigurationException("Invalid background configuration");
			}
			// Graphics and video are adjusted only when the manager reports them changed as a side
			// effect of the background request. The screen has already followed the player's
			// report of the change (HScreen), so only another configuration is announced again.
			if (deviceConfig.isBackgroundChanged() && !configuration.equals(currentConfig)) {
				currentConfig = configuration;
				fireHScreenConfigurationEvent();
			}
			// The selector 0 is used here for the graphics template, 1 is used for video below and
			// 2 is used for the background in initConfigs.
			if (deviceConfig.isGraphicsChanged()) {
				HScreenConfigTemplate graphicsTemplate = HScreen.constructScreenConfigTemplate(
						deviceConfig, 0);
				HGraphicsDevice graphicsDevice = hScreen
						.getDefaultHGraphicsDevice();
				HGraphicsConfiguration graphicsConfiguration = HGraphicsDevice
						.getCompatibleGraphicsConfiguration(graphicsTemplate,
								graphicsDevice);
				if (graphicsConfiguration != null) {
					graphicsDevice.modifyGraphicsConfiguration(
							graphicsConfiguration, false);
				} else {
					// currentConfig may already hold the new configuration at this point; it is
					// not restored before throwing.
					throw new HConfigurationException("Invalid graphics configuration");
				}
			}
			// Video is adjusted after graphics, so a graphics failure above skips this step
			// entirely.
			if (deviceConfig.isVideoChanged()) {
				HScreenConfigTemplate videoTemplate = HScreen.constructScreenConfigTemplate(
						deviceConfig, 1);
				HVideoDevice videoDevice = hScreen
						.getDefaultHVideoDevice();
				HVideoConfiguration videoConfiguration = HVideoDevice.getCompatibleVideoConfiguration(
						videoTemplate, videoDevice);
				if (videoConfiguration != null) {
					videoDevice.modifyVideoConfiguration(videoConfiguration,
							false);
				} else {
					throw new HConfigurationException("Invalid video configuration");
				}
			}
			// The same request is sent again after graphics and video have been adjusted. Its
			// result is only checked for null, and currentConfig is not updated from it.
			if (HScreen.manager.setBackgroundConfiguration(
					getResolutionType(configuration.getPixelResolution()),
					configuration.getInterlaced(),
					configuration instanceof HStillImageBackgroundConfiguration) == null) {
				throw new HConfigurationException("Invalid background configuration");
			}
			// true is returned whether or not the manager reported the background itself as
			// changed.
			result = true;
		}
		return result;
	}

	/**
	 * STILL_IMAGE is asked for as REQUIRED for a still image and as REQUIRED_NOT otherwise.
	 */
	static HBackgroundConfiguration getCompatibleBackgroundConfiguration(
			HScreenConfigTemplate screenTemplate,
			HBackgroundDevice device, boolean stillImage) {
		// The background template is built first and then STILL_IMAGE is set, so the choice is
		// confined to either the still-image half of the table or the plain half.
		HBackgroundConfigTemplate backgroundTemplate = constructBackgroundConfigTemplate(screenTemplate);
		if (stillImage) {
			backgroundTemplate.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HBackgroundConfigTemplate.REQUIRED);
		} else {
			backgroundTemplate.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HBackgroundConfigTemplate.REQUIRED_NOT);
		}
		// If no entry fits, the result is null; modifyBackgroundConfigurationNoReserve turns a
		// null into HConfigurationException, as happens in initConfigs.
		return device.getBestConfiguration(backgroundTemplate);
	}

	/**
	 * The priorities of INTERLACED_DISPLAY and FLICKER_FILTERING and the objects of
	 * PIXEL_ASPECT_RATIO and PIXEL_RESOLUTION come from the screen template, while SCREEN_RECTANGLE
	 * always gets PREFERRED.
	 */
	private static HBackgroundConfigTemplate constructBackgroundConfigTemplate(
			HScreenConfigTemplate screenTemplate) {
		// A fresh template is used, so every preference not set below keeps the template's
		// constructor default.
		HBackgroundConfigTemplate backgroundTemplate = new HBackgroundConfigTemplate();
		backgroundTemplate.setPreference(HBackgroundConfigTemplate.INTERLACED_DISPLAY, screenTemplate
				.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));
		backgroundTemplate.setPreference(HBackgroundConfigTemplate.FLICKER_FILTERING, screenTemplate
				.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));
		backgroundTemplate.setPreference(HBackgroundConfigTemplate.PIXEL_ASPECT_RATIO, screenTemplate.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO),
				screenTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
		backgroundTemplate.setPreference(HBackgroundConfigTemplate.PIXEL_RESOLUTION, screenTemplate.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION),
				screenTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));
		backgroundTemplate.setPreference(HBackgroundConfigTemplate.SCREEN_RECTANGLE,
				screenTemplate.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE), HBackgroundConfigTemplate.PREFERRED);
		return backgroundTemplate;
	}

	/**
	 * Searches from the last index down using equals and returns the highest matching index. It
	 * returns -1 for null or when nothing matches, which both callers treat as not in the table.
	 */
	int getConfigArrayLocation(HBackgroundConfiguration configuration) {
		int notFound = -1;
		if (configuration != null) {
			for (int i = configs.length - 1; i >= 0; i--) {
				if (configuration.equals(configs[i])) {
					return i;
				}
			}

			return notFound;
		} else {
			return notFound;
		}
	}

	/**
	 * Applies a configuration without any reservation or permission check. Null throws. A
	 * configuration equal to the current one does nothing. One that is not in the table is
	 * silently ignored, with no event and no exception.
	 */
	void modifyBackgroundConfigurationNoReserve(
			HBackgroundConfiguration configuration) throws HConfigurationException {
		if (configuration != null) {
			if (configuration.equals(currentConfig)) {
				return;
			}
			// Listeners are only notified when currentConfig actually changes to a table entry.
			if (getConfigArrayLocation(configuration) != -1) {
				currentConfig = configuration;
				fireHScreenConfigurationEvent();
			}
			return;
		} else {
			throw new HConfigurationException("HBackgroundConfiguration.modifyBackgroundConfiguration() could not find a valid location");
		}
	}

	/**
	 * An early return happens only on identity with the current configuration. An equal but
	 * distinct object passes on and is then dropped by the equals check in
	 * modifyBackgroundConfigurationNoReserve.
	 */
	void modifyBackgroundConfiguration(
			HBackgroundConfiguration configuration,
			boolean force) throws HConfigurationException {
		if (configuration == getCurrentConfiguration()) {
			return;
		}
		boolean reserved = false;
		// With force set, any existing holder is released first, so the reservation below can be
		// made.
		if (force) {
			forceRelease();
		}
		// A reservation is made only when nobody holds the device. If someone else holds it, the
		// configuration is still applied, but without a reservation.
		if (getClient() == null) {
			// This client always agrees to release, so the temporary hold never blocks another
			// requester.
			reserved = reserveDevice(new ResourceClient() {
				@Override
				public boolean requestRelease(ResourceProxy proxy,
						Object requestData) {
					return true;
				}

				@Override
				public void release(ResourceProxy proxy) {
				}

				@Override
				public void notifyRelease(ResourceProxy proxy) {
				}
			});
		}
		try {
			modifyBackgroundConfigurationNoReserve(configuration);
		} finally {
			// also when the configuration is refused
			if (reserved) {
				releaseDevice();
			}
		}
	}

	/**
	 * Builds the table, sets the default and then applies a configuration chosen from the
	 * manager's active configuration. It must run before getBestConfiguration or
	 * getDefaultConfiguration are relied on.
	 */
	void initConfigs() {
		HScreenRectangle screenRectangle = HScreenDevice.getScreenRectangle();
		// One copy of the screen rectangle is taken and shared by all 24 entries.
		HScreenRectangle rectangle = new HScreenRectangle(
				screenRectangle.x, screenRectangle.y,
				screenRectangle.width, screenRectangle.height);
		// Entries come in pairs with the same aspect ratio and resolution: the first has both
		// leading booleans true, and the second has both false.
		configs[0] = new HBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1),
				rectangle, true, this);
		configs[1] = new HBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1),
				rectangle, true, this);
		configs[2] = new HBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2),
				rectangle, true, this);
		configs[3] = new HBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2),
				rectangle, true, this);
		configs[4] = new HBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5),
				rectangle, true, this);
		configs[5] = new HBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5),
				rectangle, true, this);
		configs[6] = new HBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5),
				rectangle, true, this);
		configs[7] = new HBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5),
				rectangle, true, this);
		configs[8] = new HBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4),
				rectangle, true, this);
		configs[9] = new HBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4),
				rectangle, true, this);
		configs[10] = new HBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4),
				rectangle, true, this);
		configs[11] = new HBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4),
				rectangle, true, this);
		// Indices 12–23 repeat the parameters of 0–11 in the same order, as still-image
		// configurations.
		configs[12] = new HStillImageBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1),
				rectangle, true, this);
		configs[13] = new HStillImageBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1),
				rectangle, true, this);
		configs[14] = new HStillImageBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2),
				rectangle, true, this);
		configs[15] = new HStillImageBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2),
				rectangle, true, this);
		configs[16] = new HStillImageBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5),
				rectangle, true, this);
		configs[17] = new HStillImageBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5),
				rectangle, true, this);
		configs[18] = new HStillImageBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5),
				rectangle, true, this);
		configs[19] = new HStillImageBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5),
				rectangle, true, this);
		configs[20] = new HStillImageBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4),
				rectangle, true, this);
		configs[21] = new HStillImageBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4),
				rectangle, true, this);
		configs[22] = new HStillImageBackgroundConfiguration(true, true,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4),
				rectangle, true, this);
		configs[23] = new HStillImageBackgroundConfiguration(false, false,
				getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4),
				rectangle, true, this);
		// The default is fixed to index 12, regardless of which configuration is applied below.
		defaultConfig = configs[12];
		try {
			// The manager's active configuration decides both the screen template, built with
			// selector 2, and whether a still-image entry is wanted.
			BDJDeviceConfig activeConfig = HScreen.manager.getActiveConfiguration();
			HBackgroundConfiguration configuration = getCompatibleBackgroundConfiguration(
					HScreen.constructScreenConfigTemplate(activeConfig, 2), this,
					activeConfig.isBackgroundStillImage());
			// Applied without reservation. A null choice throws and is logged below, while a
			// choice outside the table is silently ignored.
			modifyBackgroundConfigurationNoReserve(configuration);
		} catch (HConfigurationException e) {
			// The failure is only logged, so currentConfig keeps its previous value, which may
			// still be null.
			Log.error(ENTNAME,"HBackgroundDevice.initConfigs cannot modify background configuration");
		}
	}
}
