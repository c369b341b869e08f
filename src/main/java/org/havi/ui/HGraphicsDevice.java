package org.havi.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.logger.Log;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * The GraphicsDevice defines the type and characteristics of graphics about the display device, in
 * particular the display. It also allows specification of on certain parameters of compatible video
 * devices. A GraphicsConfiguration is a parameterisation of the display device, such as pixel
 * resolution, aspect ratio. At any given instant, an instance of HGraphicsDevice is in a particular
 * graphics configuration.
 */
public class HGraphicsDevice extends HScreenDevice {
  /**
   * Collection of different graphics configurations available on this graphics device.
   *
   * @see HGraphicsConfiguration
   */
  private HGraphicsConfiguration configs[] = new HGraphicsConfiguration[14];
  /**
   * Default graphics configuration for this screen.
   *
   * @see HGraphicsConfiguration
   */
  private HGraphicsConfiguration defaultConfig = null;
  /** Instance of Screen containing this Graphics Device */
  private HScreen hScreen = null;
  /** Class name used as the entity name in log messages */
  private static final String ENTNAME;

  /**
   * Leaves hScreen null and every configs entry null; getBestConfiguration and the setters need
   * both.
   */
  protected HGraphicsDevice() {}

  static {
    // Name used as the log entity when initConfigs fails to apply the active configuration.
    ENTNAME = HGraphicsDevice.class.getName();
  }

  /**
   * Construct a graphics device implementation
   *
   * @param hScreen representing screen containing graphics device
   */
  HGraphicsDevice(HScreen hScreen) {
    this();
    this.hScreen = hScreen;
    // hScreen must be non-null.
    hScreen.addDeviceChangedListener();
  }

  /**
   * Return the specific graphics configurations available on this graphics device.
   *
   * @return Array of graphics configurations as objects of type HGraphicsConfiguration
   * @see HGraphicsConfiguration
   */
  public HGraphicsConfiguration[] getConfigurations() {
    // The internal array itself is returned, so writes to it change what this device searches.
    // Before initConfigs all 14 entries are null.
    return configs;
  }

  /**
   * Return the default graphics configuration for the graphics device.
   *
   * @return the default graphics configuration as an object of type HGraphicsConfiguration
   * @see HGraphicsConfiguration
   */
  public HGraphicsConfiguration getDefaultConfiguration() {
    return defaultConfig;
  }

  /**
   * Return the graphics configuration that best matches the specified template.
   *
   * @param template a configuration template as an object of type HGraphicsConfigTemplate.
   * @return the graphics configuration that best fulfils the requirements set out in the template
   *     an object of type HGraphicsConfiguration, or null if there is no compatible configuration
   *     on this device.
   * @see HGraphicsConfiguration
   * @see HGraphicsConfigTemplate
   */
  public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate template) {
    // The lowest score wins: unmatched preferences plus one for each missed impact preference. The
    // strict comparison keeps the earlier entry on a tie, so scores 2, 1, 1 pick index 1. The
    // result is null when no compatible candidate survives.
    HGraphicsConfiguration bestSearchConfig = null;
    int unmatched = Integer.MAX_VALUE;
    int preferredConfigCounter = 0;

    // Null until initConfigs has set the default.
    if (template == null) return getDefaultConfiguration();

    // modify the PixelResolution aspect in
    // HGraphicsConfigTemplate if necessary
    HGraphicsConfigTemplate configToBeEquivalented =
        new HGraphicsConfigTemplate(template);

    // While video is playing and the pixel resolution is left open,
    // require the pixel resolution of the current video configuration
    if (HScreen.isVideoPlaying()
        && configToBeEquivalented.getPreferencePriority(HGraphicsConfigTemplate.PIXEL_RESOLUTION)
            == HGraphicsConfigTemplate.DONT_CARE) {
      // Makes the video's current pixel resolution mandatory.
      configToBeEquivalented.setPreference(
          HGraphicsConfigTemplate.PIXEL_RESOLUTION,
          hScreen.getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution(),
          HGraphicsConfigTemplate.REQUIRED);
    }

    // Every entry must be non-null, so initConfigs has to have run first.
    for (int i = 0; i < configs.length; i++) {
      preferredConfigCounter = 0; // default is to have no bonus preferences
      HGraphicsConfiguration compatCandidate = configs[i];
      if (compatCandidate.isScreenCompatibleConfiguration(configToBeEquivalented) == true) {
        // set when the candidate violates a required impact preference
        boolean rejected = false;
        HGraphicsConfigTemplate candidateTemplate = compatCandidate.getConfigTemplate();

        HVideoDevice videoDev = hScreen.getDefaultHVideoDevice();

        int videoPreference =
            configToBeEquivalented.getPreferencePriority(
                HGraphicsConfigTemplate.ZERO_VIDEO_IMPACT);

        // VideoConfig Check:
        if (HScreen.conflictsWithVideoConfiguration(
            candidateTemplate, videoDev.getCurrentConfiguration())) {
          // A conflict rejects a REQUIRED zero-impact request and costs one point for PREFERRED.
          // No conflict rejects REQUIRED_NOT and costs one point for PREFERRED_NOT. The background
          // check below follows the same rules.
          if (videoPreference == HGraphicsConfigTemplate.REQUIRED) rejected = true;
          if (videoPreference == HGraphicsConfigTemplate.PREFERRED)
            preferredConfigCounter++;
        } else {
          if (videoPreference == HGraphicsConfigTemplate.REQUIRED_NOT) rejected = true;
          if (videoPreference == HGraphicsConfigTemplate.PREFERRED_NOT)
            preferredConfigCounter++;
        }

        HBackgroundDevice backgroundDev = hScreen.getDefaultHBackgroundDevice();

        int backgroundPreference =
            configToBeEquivalented.getPreferencePriority(
                HGraphicsConfigTemplate.ZERO_BACKGROUND_IMPACT);
        if (HScreen.conflictsWithBackgroundConfiguration(
            candidateTemplate, backgroundDev.getCurrentConfiguration())) {
          if (backgroundPreference == HGraphicsConfigTemplate.REQUIRED) rejected = true;
          if (backgroundPreference == HGraphicsConfigTemplate.PREFERRED)
            preferredConfigCounter++;
        } else {
          if (backgroundPreference == HGraphicsConfigTemplate.REQUIRED_NOT) rejected = true;
          if (backgroundPreference == HGraphicsConfigTemplate.PREFERRED_NOT)
            preferredConfigCounter++;
        }
        // get unmatched count plus preference penalties;
        // keep this config if the number is lower than in the previous best one
        if (!rejected) {
          int currentUnmatched = compatCandidate.getUnmatchedCount(configToBeEquivalented);

          // For example, one unmatched preference plus a missed video preference scores 2.
          currentUnmatched += preferredConfigCounter; // preferred number

          if (currentUnmatched < unmatched) {
            unmatched = currentUnmatched;
            bestSearchConfig = compatCandidate;
          }
        }
      }
    }
    return bestSearchConfig;
  }

  /**
   * Return the graphics configuration that best matches one of the specified templates. If any one
   * template matches this device, the best configuration on this graphics device for that template
   * is selected. If more than one template can be matched by the display device then preference for
   * selection of the configuration will be given to those templates which appear earlier in the
   * array. If none of the templates matched an available display configuration this method returns
   * null.
   *
   * @param templates an array of configuration templates as objects of type
   *     HGraphicsConfigTemplate.
   * @return the graphics configuration that best fulfils the requirements set out in a template
   *     (where preference is given by the order in templates) which is an object of type
   *     HGraphicsConfiguration, or null if there is no compatible configuration on this device.
   * @see HGraphicsConfigTemplate
   * @see HGraphicsConfiguration
   */
  public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate[] templates) {
    // Templates are tried in order, and the first that yields any configuration wins, even if a
    // later one would score better. An empty array yields null. A null element yields the default
    // configuration.
    HGraphicsConfiguration bestConfig = null;

    // apply only one template at a time
    for (int i = 0; i < templates.length; i++) {
      bestConfig = getBestConfiguration(templates[i]);
      if (bestConfig != null) break;
    }

    return bestConfig;
  }

  /**
   * Return a GraphicsConfiguration object that is the current configuration of the device.
   *
   * @return An HGraphicsConfiguration object for the device. This is an instance of one of the
   *     available configurations for the device.
   * @see HGraphicsConfiguration
   */
  public HGraphicsConfiguration getCurrentConfiguration() {
    return (HGraphicsConfiguration) currentConfig;
  }

  /**
   * Sets a specific and supported graphics configuration on the HGraphicsDevice. If the selected
   * HGraphicsConfiguration is not compatible with current configurations of other media devices
   * then implementation will adjust these settings to match the requirements of the selected
   * HGraphicsConfiguration. In case these configurations can not automatically adjust an
   * exception, HConfigurationException, is thrown. If the calling application does not hold the
   * reservation of the device then an HPermissionDeniedException is thrown.
   *
   * <p>A call to This method is most commonly used in one of two situations. Either:
   *
   * <ol start=1 type=1>
   *   <li>A selection has been made from the list of available configuration that are a supported on
   *       a device, or
   *   <li>By using a position configuration template in combination with the getBestConfiguration
   *       method to obtain the required configuration
   * </ol>
   *
   * @param hGraphicsConfiguration - the graphics configuration to set, (an object of type
   *     HGraphicsConfiguration).
   * @return true if the setting of the graphics device was successful.
   * @exception SecurityException if the color resolution of the graphics device as specified by the
   *     HGraphicsConfiguration is insufficient for the content displayed
   * @throws HPermissionDeniedException The calling application has not reserved the device.
   * @throws HConfigurationException The configurations requested for all devices can not be
   *     realized.
   * @throws NullPointerException If the hGraphicsConfiguration parameter is set to NULL.
   * @see HGraphicsConfiguration
   * @see HTemplate
   * @see #getBestConfiguration
   */
  public boolean setGraphicsConfiguration(HGraphicsConfiguration hGraphicsConfiguration)
      throws SecurityException, HPermissionDeniedException, HConfigurationException {

    // Never returns false; every failure is an exception. Checks run in this order: null,
    // reservation, no-op, membership, then the device manager.
    if (hGraphicsConfiguration == null) { // filter out illegal arguments
      throw new NullPointerException();
    }

    // The calling application must hold the reservation of this device
    if (getClient() == null || getOwner().appID != AppInfo.getAppId()) {
      throw new HPermissionDeniedException();
    }

    // Redundant call with the same parameter
    if (hGraphicsConfiguration.equals(currentConfig)) {
      // Reached only by the reserving application, so even a no-op call needs the reservation.
      return true;
    }

    // check if the same configuration appears on this device
    int resultLoc = getConfigArrayLocation(hGraphicsConfiguration);
    // If not this configuration does not appear in the array of available
    // configurations on the device.
    if (resultLoc == -1) {
      // Only one of this device's own configurations, found by equals, is accepted.
      throw new HConfigurationException("Invalid graphics configuration");
    }

    // Ask the device manager to set the graphics configuration; a null
    // result means the configuration could not be set
    BDJDeviceConfig setConfigResult =
        HScreen.manager.setGraphicsConfiguration(
            getResolutionType(hGraphicsConfiguration.getPixelResolution()),
            hGraphicsConfiguration.getInterlaced());

    // When this throws, nothing on this device has changed yet.
    if (setConfigResult == null) {
      throw new HConfigurationException("Invalid graphics configuration");
    } else {
      // inspect if other devices' parameters require modification

      // set new (valid) configuration
      // The screen has already followed the player's report of the change (HScreen), so only
      // another configuration is announced again.
      if (setConfigResult.isGraphicsChanged() == true && !hGraphicsConfiguration.equals(currentConfig)) {
        // The new configuration is stored and announced before video and background are adjusted.
        // An exception below does not restore the old one.
        this.currentConfig = hGraphicsConfiguration;

        fireHScreenConfigurationEvent();
      }

      if (setConfigResult.isVideoChanged() == true) {
        HScreenConfigTemplate vidTemplate =
            HScreen.constructScreenConfigTemplate(setConfigResult, 1);

        HVideoDevice videoDev = hScreen.getDefaultHVideoDevice();
        HVideoConfiguration videoConfToFind =
            HVideoDevice.getCompatibleVideoConfiguration(vidTemplate, videoDev);
        // protect from case when call would return null:
        if (videoConfToFind == null)
          throw new HConfigurationException("Invalid video configuration");

        videoDev.modifyVideoConfiguration(videoConfToFind, false);
      }

      if (setConfigResult.isBackgroundChanged() == true) {
        HScreenConfigTemplate bkgTemplate =
            HScreen.constructScreenConfigTemplate(setConfigResult, 2);

        HBackgroundDevice bkgDev = hScreen.getDefaultHBackgroundDevice();
        HBackgroundConfiguration bkgConfToFind =
            HBackgroundDevice.getCompatibleBackgroundConfiguration(
                bkgTemplate, bkgDev, setConfigResult.isBackgroundStillImage());

        // protect from case when call would return null:
        if (bkgConfToFind == null)
          throw new HConfigurationException("Invalid background configuration");

        bkgDev.modifyBackgroundConfiguration(bkgConfToFind, false);
      }

      // inform the device manager about the effective configuration
      BDJDeviceConfig bgfxMgrResult = null;
      // Same arguments as the first request, sent after video and background have been adjusted.
      bgfxMgrResult =
          HScreen.manager.setGraphicsConfiguration(
              getResolutionType(hGraphicsConfiguration.getPixelResolution()),
              hGraphicsConfiguration.getInterlaced());

      // protect from null object
      if (bgfxMgrResult == null)
        throw new HConfigurationException("Invalid graphics configuration");

      return true;
    }
  }

  /**
   * Sets a specific and supported graphics configuration on the HGraphicsDevice. If the device is
   * not reserved, it is reserved temporarily for the change and released afterwards.
   *
   * @param hGraphicsConfiguration the graphics configuration to set, (an object of type
   *     HGraphicsConfiguration).
   * @param forceRelease a flag to force the device to release from another application before the
   *     configuration is changed.
   * @throws HConfigurationException The configuration is not available on this device.
   * @see HGraphicsConfiguration
   * @see #getBestConfiguration
   */
  void modifyGraphicsConfiguration(HGraphicsConfiguration hGraphicsConfiguration, boolean forceRelease)
      throws HConfigurationException {
    // Redundant call with the same parameter
    if (hGraphicsConfiguration == getCurrentConfiguration()) {
      // Identity test only. An equal but distinct configuration reaches the equals check in
      // modifyGraphicsConfigurationNoReserve.
      return;
    }
    // Get Client Info
    boolean clientReserved = false;

    if (forceRelease) {
      // Runs before the reservation attempt, which happens only if no client remains afterwards.
      forceRelease();
    }

    if (getClient() == null) {
      // The temporary client agrees to every release request. The device is released below only if
      // this reservation succeeded, so an existing holder keeps its reservation.
      clientReserved =
          reserveDevice(
              new ResourceClient() {
                public boolean requestRelease(ResourceProxy proxy, Object requestData) {
                  return true;
                }

                public void release(ResourceProxy proxy) {}

                public void notifyRelease(ResourceProxy proxy) {}
              });
    }

    try {
      modifyGraphicsConfigurationNoReserve(hGraphicsConfiguration);
    } finally {
      // also when the configuration is refused
      if (clientReserved) {
        releaseDevice();
      }
    }
  }

  /**
   * Internal path with no reservation check and no device manager call; it only records the
   * configuration and fires the event. A null argument, as when no configuration fits, is not in
   * the device's array and throws HConfigurationException.
   */
  void modifyGraphicsConfigurationNoReserve(HGraphicsConfiguration hGraphicsConfiguration)
      throws HConfigurationException {

    // if configurations are equivalent, there is nothing to do
    if (hGraphicsConfiguration != null && hGraphicsConfiguration.equals(currentConfig)) {
      return;
    }

    // check if the same configuration appears on this device
    int resultLoc = getConfigArrayLocation(hGraphicsConfiguration);
    // If not this configuration does not appear in the array of available
    // configurations on the device.
    if (resultLoc == -1) {
      throw new HConfigurationException();
    }

    // no actual setting in BDJ native layer
    // just current configuration informational field is set here
    this.currentConfig = hGraphicsConfiguration;
    fireHScreenConfigurationEvent();
    return;
  }

  /** helper method to determine the index of a configuration in the configuration array */
  int getConfigArrayLocation(HGraphicsConfiguration config) {
    // Returns the last matching index, or -1 for null or a configuration not in the array.
    if (config == null) return -1;
    // search from the end of the array
    for (int i = configs.length - 1; i >= 0; i--) {
      if (config.equals(configs[i])) {
        return i;
      }
    }

    return -1;
  }

  /**
   * Get graphics configuration that best matches screen configuration template from the pool of
   * available alternatives
   *
   * @param template screen configuration template to be matched to one of the available
   *     configurations.
   * @param hGraphicsDevice graphics device whose configurations are searched
   * @return best matching graphics configuration
   */
  static HGraphicsConfiguration getCompatibleGraphicsConfiguration(
          HScreenConfigTemplate template, HGraphicsDevice hGraphicsDevice) {

    // May return null when no configuration fits the converted template.
    return hGraphicsDevice.getBestConfiguration(constructGraphicsConfigTemplate(template));
  }

  /**
   * Construct a graphics configuration template using a screen configuration template with
   * matching constraints.
   *
   * @param template screen configuration template with matching constraints.
   * @return HGraphicsConfigTemplate graphics configuration template which matches screen
   *     configuration template
   */
  private static HGraphicsConfigTemplate constructGraphicsConfigTemplate(
          HScreenConfigTemplate template) {
    // Interlacing and flicker filtering carry only their priority. Aspect ratio and resolution
    // carry value and priority. The screen rectangle is always PREFERRED, whatever the screen
    // template asked.
    HGraphicsConfigTemplate graphicsConfigTemplate = new HGraphicsConfigTemplate();

    graphicsConfigTemplate.setPreference(
            HGraphicsConfigTemplate.INTERLACED_DISPLAY,
            template.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));
    graphicsConfigTemplate.setPreference(
            HGraphicsConfigTemplate.FLICKER_FILTERING,
            template.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));
    graphicsConfigTemplate.setPreference(
            HGraphicsConfigTemplate.PIXEL_ASPECT_RATIO,
            template.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO),
            template.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
    graphicsConfigTemplate.setPreference(
            HGraphicsConfigTemplate.PIXEL_RESOLUTION,
            template.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION),
            template.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));
    graphicsConfigTemplate.setPreference(
            HGraphicsConfigTemplate.SCREEN_RECTANGLE,
            template.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE),
            HGraphicsConfigTemplate.PREFERRED);

    return graphicsConfigTemplate;
  }

  /** Method that initializes configuration array from hardware settings information. */
  void initConfigs() {
    // The first two constructor arguments are both true at even indices and both false at odd
    // ones.
    boolean flickerFiltering = true;

    HScreenRectangle rect =
        getScreenRectangle();

    // create instance that is passed to constructors so it is safe to
    // construct it only once here
    HScreenRectangle safeRect = new HScreenRectangle(rect.x, rect.y, rect.width, rect.height);

    // configurations come in pairs: each aspect ratio / resolution
    // combination with and without flicker filtering
    configs[0] =
        new HGraphicsConfiguration(
            flickerFiltering,
            true,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
            this.getResolutionDimension(1),
            safeRect,
            this);
    configs[1] =
        new HGraphicsConfiguration(
            !flickerFiltering,
            false,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
            this.getResolutionDimension(1),
            safeRect,
            this);
    configs[2] =
        new HGraphicsConfiguration(
            flickerFiltering,
            true,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
            this.getResolutionDimension(2),
            safeRect,
            this);
    configs[3] =
        new HGraphicsConfiguration(
            !flickerFiltering,
            false,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
            this.getResolutionDimension(2),
            safeRect,
            this);
    configs[4] =
        new HGraphicsConfiguration(
            flickerFiltering,
            true,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99),
            this.getResolutionDimension(5),
            safeRect,
            this);
    configs[5] =
        new HGraphicsConfiguration(
            !flickerFiltering,
            false,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99),
            this.getResolutionDimension(5),
            safeRect,
            this);
    configs[6] =
        new HGraphicsConfiguration(
            flickerFiltering,
            true,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10),
            this.getResolutionDimension(5),
            safeRect,
            this);
    configs[7] =
        new HGraphicsConfiguration(
            !flickerFiltering,
            false,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10),
            this.getResolutionDimension(5),
            safeRect,
            this);
    configs[8] =
        new HGraphicsConfiguration(
            flickerFiltering,
            true,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45),
            this.getResolutionDimension(4),
            safeRect,
            this);
    configs[9] =
        new HGraphicsConfiguration(
            !flickerFiltering,
            false,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45),
            this.getResolutionDimension(4),
            safeRect,
            this);
    configs[10] =
        new HGraphicsConfiguration(
            flickerFiltering,
            true,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45),
            this.getResolutionDimension(4),
            safeRect,
            this);
    configs[11] =
        new HGraphicsConfiguration(
            !flickerFiltering,
            false,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45),
            this.getResolutionDimension(4),
            safeRect,
            this);
    configs[12] =
        new HGraphicsConfiguration(
            flickerFiltering,
            true,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
            this.getResolutionDimension(6),
            safeRect,
            this);
    configs[13] =
        new HGraphicsConfiguration(
            !flickerFiltering,
            false,
            this.getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
            this.getResolutionDimension(6),
            safeRect,
            this);

    // configs[0] stays the default whichever configuration becomes current below.
    this.defaultConfig = configs[0];

    // construct a graphics configuration template from the active
    // screen configuration
    HScreenConfigTemplate screenAppConfigTemplate =
        HScreen.constructScreenConfigTemplate(HScreen.manager.getActiveConfiguration(), 0);
    // Applied without reservation and without a device manager call. A failure is only logged, and
    // the current configuration stays as it was.
    HGraphicsConfiguration graphAppConfig =
        getCompatibleGraphicsConfiguration(screenAppConfigTemplate, this);
    try {
      modifyGraphicsConfigurationNoReserve(graphAppConfig);
    } catch (HConfigurationException e) {
      Log.error(ENTNAME, "initConfigs() caused an HConfigurationException");
    }
  }
}
