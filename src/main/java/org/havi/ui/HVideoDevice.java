/*
 * Keeps a table of fourteen video configurations, picks the closest one for a template by counting
 * mismatches, and applies a chosen one through HScreen.manager. initConfigs fills the table, sets
 * the default and makes the first selection from the active hardware configuration, so it must
 * run, on a device built with a screen, before any lookup dereferences the table entries or
 * hScreen. currentConfig, inherited from HScreenDevice, is the shared state that every change path
 * updates before firing the screen configuration event. setVideoConfiguration also carries
 * graphics and background changes the manager reports onto the screen's default devices.
 * getVideoController and getVideoSource read the started media handler of the first service
 * context.
 */
package org.havi.ui;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.logger.Log;

import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceMediaHandler;

import org.bluray.ui.BDVideoConfigTemplate;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class HVideoDevice extends org.havi.ui.HScreenDevice {
	// 配置的数组
    private HVideoConfiguration[] configs = new HVideoConfiguration[14];
    // 默认的配置
    private HVideoConfiguration defaultConfig = null;
    /**
     * Needed by getBestConfiguration and setVideoConfiguration to reach the sibling graphics and
     * background devices; left null by the protected constructor.
     */
    private HScreen hScreen = null;

    /**
     * A shared instance built with the no-argument constructor and never placed in configs.
     */
    public static final HVideoConfiguration NOT_CONTRIBUTING =
                                new HVideoConfiguration();
    /**
     * Tag passed to Log.error in initConfigs.
     */
    static private final String ENTNAME =
        HVideoDevice.class.getName();

    protected HVideoDevice() {}

    /**
     * Stores the screen before registering with it, so a null screen throws NullPointerException
     * at the listener call.
     */
    HVideoDevice(HScreen screen) {
        this();
        this.hScreen = screen;
        hScreen.addDeviceChangedListener();
    }

    /**
     * Returns the live array, so a caller that writes into it changes the table used by every
     * lookup here.
     */
    public HVideoConfiguration[] getConfigurations() {
        return configs;
    }

    /**
     * Null until initConfigs has run; afterwards it is configs[0], the 1:1, separate, no
     * keep-resolution entry.
     */
    public HVideoConfiguration getDefaultConfiguration() {
        return defaultConfig;
    }

    /**
     * Scores each compatible configuration by degree, the number of preferences it fails plus
     * zero-impact penalties, and returns the lowest. A strict less-than keeps the earliest index
     * on a tie, so if entries 0 and 1 both score 1, entry 0 wins. Returns null when every entry is
     * rejected.
     */
    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate cfgTemplate) {
        HVideoConfiguration bestConfig = null;
        int lowestDegree = Integer.MAX_VALUE;
        if (cfgTemplate == null)
            return getDefaultConfiguration();

        HVideoConfigTemplate currentModeTemplate = HVideoConfigTemplate.newInstance(cfgTemplate);
        // While video is playing, a don't-care resolution of the copy is pinned to the current one
        if(HScreen.isVideoPlaying()) {
        	 if (currentModeTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION) ==
        	         HScreenConfigTemplate.DONT_CARE)
        	 {
        		 currentModeTemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, 
        				 hScreen.getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution(),
        				 HScreenConfigTemplate.REQUIRED);
        	 }      	 
        }
        // The graphics and background configurations read inside the loop are the current ones, so
        // the score depends on what the other devices show at call time.
        for (int i = 0; i < configs.length; i++) {
            int degree = 0;
            HVideoConfiguration curConfig = configs[i];

            // Entries that cannot satisfy the template are skipped before any scoring.
            if (!curConfig.isVideoCompatibleConfiguration(currentModeTemplate))
                continue;

            HVideoConfigTemplate vcfg = curConfig.getConfigTemplate();

            HGraphicsDevice graphicsDevice = hScreen.getDefaultHGraphicsDevice();
            HGraphicsConfiguration graphicsConfig =
                graphicsDevice.getCurrentConfiguration();

            int required = currentModeTemplate.getPreferencePriority(
                                             HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT);
            boolean ok = true;

            // Worked cases for the zero-graphics-impact priority: conflict with REQUIRED rejects,
            // conflict with PREFERRED adds 1, no conflict with REQUIRED_NOT rejects, no conflict
            // with PREFERRED_NOT adds 1, and DONT_CARE changes nothing either way.
            if (HScreen.conflictsWithGraphicsConfiguration(vcfg, graphicsConfig)) {
                // A conflict rejects a REQUIRED zero-impact request, no conflict a REQUIRED_NOT
                // one; either rejection stands.
                ok = ok && required != HScreenConfigTemplate.REQUIRED;
                if (required == HScreenConfigTemplate.PREFERRED) {
                    degree++;
                } 
            } else {
                ok = ok && required != HScreenConfigTemplate.REQUIRED_NOT;
                if (required == HScreenConfigTemplate.PREFERRED_NOT) {
                    degree++;
                }  
            }


            // The background check repeats the graphics rules with the ZERO_BACKGROUND_IMPACT
            // priority, reusing required and the same ok flag.
            HBackgroundDevice backgroundDevice = hScreen.getDefaultHBackgroundDevice();
            HBackgroundConfiguration backgroundConfig =
                    backgroundDevice.getCurrentConfiguration();

            required = currentModeTemplate.getPreferencePriority(
                                             HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT);

            if (HScreen.conflictsWithBackgroundConfiguration(vcfg, backgroundConfig)) {
                ok = ok && required != HScreenConfigTemplate.REQUIRED;
                if (required == HScreenConfigTemplate.PREFERRED) {
                    degree++;
                } 
            } else {
                ok = ok && required != HScreenConfigTemplate.REQUIRED_NOT;
                if (required == HScreenConfigTemplate.PREFERRED_NOT) {
                    degree++;
                }  
            }

            // A hard rejection from either device drops the entry even if its degree would be
            // lowest.
            if (!ok)
                continue;

            // degree is the number of not supported items
            // of the given configuration template
            degree += curConfig.getUnmatchedCount(currentModeTemplate);

            // For example, with scores 2, 0 and 0 for three entries, the second is kept and the
            // third does not replace it.
            if (degree < lowestDegree) {
                lowestDegree = degree;
                bestConfig = curConfig;
            }
        }

        return bestConfig;
    }

    /**
     * Tries the templates in order and returns the result of the first one that yields a
     * configuration, so earlier templates take priority. An empty array returns null; a null
     * element maps to the default configuration, which ends the search once initConfigs has run.
     */
    public HVideoConfiguration getBestConfiguration (HVideoConfigTemplate[] cfgTemplates) 
    {
        HVideoConfiguration bestcfg = null;

        for (int i = 0; i < cfgTemplates.length; i++)
        {
            bestcfg = getBestConfiguration (cfgTemplates[i]);
            if (bestcfg != null)
            {
                break;
            }
        }
        return bestcfg;
    }

    public HVideoConfiguration getCurrentConfiguration() {
        // The cast assumes only HVideoConfiguration values are ever stored in currentConfig, which
        // the setters here keep.
        return (HVideoConfiguration)currentConfig;
    }

    /**
     * Throws NullPointerException for null, HPermissionDeniedException unless a client holds the
     * device and the owner's appID is the running application's, and HConfigurationException for
     * configurations outside the table or refused by the manager. A configuration equal to the
     * current one returns true with no manager call.
     */
    public boolean setVideoConfiguration(HVideoConfiguration config)
            throws SecurityException, HPermissionDeniedException,
                   HConfigurationException {
        if (config == null) {
            throw new NullPointerException();
        }
        if (getClient() != null && getOwner().appID == AppInfo.getAppId()) {
            if (config.equals(currentConfig))
                return true;
            // Membership is by equals, so an equal configuration built elsewhere is accepted.
            int location = getConfigArrayLocation(config);
            if (location != -1) {
                // The manager receives only the resolution type, interlacing and keep-resolution
                // flag; the aspect ratio and other fields are not sent.
                BDJDeviceConfig devConfig = 
                	HScreen.manager.setVideoConfiguration(getResolutionType(config.getPixelResolution()),
                            config.getInterlaced(), config.getKeepResolution());

                if (devConfig != null)
                {	
                	// currentConfig and the event follow what the manager reports as changed, not
                	// the request itself. The screen has already followed the player's report of
                	// the change (HScreen), so only another configuration is announced again.
                	if(devConfig.isVideoChanged() && !config.equals(currentConfig))
                	{
                		currentConfig = config;
                		fireHScreenConfigurationEvent();
                	}
                	
                	// Graphics and background exceptions are thrown after currentConfig may
                	// already have changed and its event been fired, so a caller catching them
                	// sees the new video configuration.
                	if(devConfig.isGraphicsChanged())
                	{
                        // 0 selects the graphics part of the device configuration
                        HScreenConfigTemplate hscfgTemplate = 
                         HScreen.constructScreenConfigTemplate(devConfig, 0);

                        HGraphicsDevice gdevice = hScreen.getDefaultHGraphicsDevice();
                        HGraphicsConfiguration gconfig = 
                             HGraphicsDevice.getCompatibleGraphicsConfiguration(
                             hscfgTemplate, gdevice);
                        // modify configuration
                        if (gconfig != null)
                        {
                            gdevice.modifyGraphicsConfiguration(gconfig, false);
                        }
                        else
                        {
                            throw new HConfigurationException ("Invalid graphics configuration");
                        }
                    
                	} 
                    
                	// Mirrors the graphics step for the background device; whether the background
                	// is a still image is passed on so the matching configuration kind is chosen.
                	if(devConfig.isBackgroundChanged())
                	{
                        // 2 selects the background part of the device configuration
                        HScreenConfigTemplate hscfgTemplate = 
                         HScreen.constructScreenConfigTemplate(devConfig, 2);

                        HBackgroundDevice bdevice = hScreen.getDefaultHBackgroundDevice();
                        HBackgroundConfiguration bconfig = 
                              HBackgroundDevice.getCompatibleBackgroundConfiguration(
                                 hscfgTemplate, bdevice, devConfig.isBackgroundStillImage());
                                     
                        // modify configuration
                        if (bconfig != null)
                        {
                           bdevice.modifyBackgroundConfiguration(bconfig, false);
                        }
                        else
                        {
                          throw new HConfigurationException ("Invalid background configuration");
                        }
                	}
            			
                // Set it again in case keepResolution has changed
                if (HScreen.manager.setVideoConfiguration(getResolutionType(config.getPixelResolution()),
                                                          config.getInterlaced(),
                                                          config.getKeepResolution()) == null)
                    throw new HConfigurationException ("Invalid video configuration");

                } else
                    throw new HConfigurationException ("Invalid video configuration");
        
                return true;
            } else
                throw new HConfigurationException ("Invalid video configuration");
        } else {
            throw new HPermissionDeniedException();
        }
    }
    
    /**
     * Returns the first content locator of the started media handler, or null when there is no
     * such handler or it reports no locators. Calls getVideoController, so it can throw whatever
     * that does.
     */
    public Object getVideoSource() throws HPermissionDeniedException, SecurityException{
        Locator inputLocator = null;
        ServiceMediaHandler handler = (ServiceMediaHandler)getVideoController();
        if (handler != null) {
            Locator[] locArray = handler.getServiceContentLocators();
            if (locArray!= null && locArray.length > 0) {
                inputLocator = locArray[0];
            }
        }
       
        return inputLocator;
    }
    
    /**
     * Returns the first content handler of the first service context that is a ServiceMediaHandler
     * in the Started state; a stopped or non-media handler is passed over, and null is returned
     * when none qualifies.
     */
    public Object getVideoController() throws HPermissionDeniedException, SecurityException {
    	ServiceContentHandler [] scHandlers = null;
        ServiceMediaHandler handler = null;
        // Only the first service context is searched; before the title context exists there is
        // none, and no controller.
        ServiceContext[] scs = ServiceContextFactory.getInstance().getServiceContexts();
        if(scs != null && scs.length > 0) {
            scHandlers = scs[0].getServiceContentHandlers();
            if (scHandlers != null) {
                for (int i = 0; i < scHandlers.length; i++) {
                    if ((scHandlers[i] instanceof ServiceMediaHandler ) && 
                        ((((ServiceMediaHandler)scHandlers[i]).getState()) == ServiceMediaHandler.Started))
                    {
                        handler = (ServiceMediaHandler)scHandlers[i];
                        return handler;
                    }
                }
            }
        }
        
        return handler;
        
    }
                                                      

    /**
     * Builds the table in pairs that differ only in the boolean passed as the first two
     * constructor arguments, true first. Entries 2 and 3 are the only ones with keepRes true; the
     * rest, in order, vary aspect ratio and resolution index as set before each pair. All share
     * one safe area equal to the full screen rectangle.
     */
    void initConfigs() {
        int pixAspRatio, resIndex;
        boolean separateConf, keepRes;

        // safeArea is a new rectangle with the same bounds, so the configurations do not share the
        // object returned here.
        HScreenRectangle screenArea = HScreenDevice.getScreenRectangle();
        HScreenRectangle safeArea =
            new HScreenRectangle(screenArea.x, screenArea.y, screenArea.width, 
            screenArea.height);

        // initialize video configurations
        int i = 0;

        separateConf = true;
        pixAspRatio = PIXEL_ASPECT_RATIO_1_1;
        resIndex = 1;
        keepRes = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);


        // same configurations with keepResolution
        separateConf = true;
        keepRes = true;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);


        separateConf = true;
        // keepRes is reset here, so from entry 4 on every configuration has keepRes false.
        resIndex = 2;
        keepRes = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = true;
        pixAspRatio = PIXEL_ASPECT_RATIO_120_99;
        resIndex = 5;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = true;
        pixAspRatio = PIXEL_ASPECT_RATIO_11_10;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = true;
        pixAspRatio = PIXEL_ASPECT_RATIO_64_45;
        resIndex = 4;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = true;
        pixAspRatio = PIXEL_ASPECT_RATIO_48_45;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        separateConf = false;

        configs[i++] = new HVideoConfiguration(separateConf, separateConf,
                                               getPixelAspectRatioDimension(pixAspRatio), 
                                               getResolutionDimension(resIndex),
                                               safeArea, keepRes, this);

        // The default is set before the active selection, so getBestConfiguration(null) already
        // works during the lookup below.
        defaultConfig = configs[0];

        // pick the configuration matching the active hardware configuration (1 selects the video part)
        HScreenConfigTemplate hscfgTemplate = HScreen.constructScreenConfigTemplate
          (HScreen.manager.getActiveConfiguration (), 1);
        

        // The selection is made without reserving the device. If no entry matches, vconfig is
        // null, the call throws, and the error is only logged, leaving currentConfig unchanged.
        HVideoConfiguration vconfig = 
            getCompatibleVideoConfiguration(hscfgTemplate, this);
        
        // modify configuration
        try {
            modifyVideoConfigurationNoReserve(vconfig);
        } catch (HConfigurationException hcexc) {
            Log.error(ENTNAME, "HVideoDevice.initConfigs cannot modify video configuration");
        }

    }

    /**
     * Searches from the last index down, so when several entries are equal the highest index is
     * returned; null or unmatched input gives -1.
     */
    int getConfigArrayLocation(HVideoConfiguration config) {
        int location = -1;

        if (config != null) {
            for (int i = configs.length -1; i >= 0; i--)
            {
                if (config.equals(configs[i]))
                {
                    location = i;
                    break;
                }
            }
        }
        return location;
    }

    /**
     * Compares with == rather than equals, so an equal but distinct object still goes through the
     * change path, where modifyVideoConfigurationNoReserve returns early on equals. When test is
     * true the current holder is forcibly released first.
     */
    void modifyVideoConfiguration(HVideoConfiguration config, boolean test)
    throws HConfigurationException {
        if (config == getCurrentConfiguration()) {
            return;
        }
        boolean dummyReserved = false;
        if (test) {
            forceRelease();
        }
        if (getClient() == null) {
            // With no client, a placeholder client is reserved that agrees to every release
            // request, so the change runs while the device is held.
            dummyReserved = reserveDevice(new ResourceClient() {
                                public boolean requestRelease(ResourceProxy proxy, Object requestData) { return true; }
                                public void release(ResourceProxy proxy) { }
                                public void notifyRelease(ResourceProxy proxy) { }
                          });
        }

        try {
            modifyVideoConfigurationNoReserve(config);
        } finally {
            // The placeholder reservation is dropped only if this method made it, also when the
            // configuration is refused; an owner that already held the device keeps it.
            if (dummyReserved) releaseDevice();
        }
    }

    /**
     * Changes only the local state and fires the event; the manager and hardware are not called.
     * Throws HConfigurationException for null or for a configuration not in the table, and returns
     * silently when it equals the current one.
     */
    void modifyVideoConfigurationNoReserve(HVideoConfiguration config)
    throws HConfigurationException {
        if (config != null) {
            if (config.equals(currentConfig)) {
                return;
            }
            if (getConfigArrayLocation(config) != -1) {
                currentConfig = config;
                fireHScreenConfigurationEvent();
                return;
            }
        }
        throw new HConfigurationException();
    }

    /**
     * Converts a screen template into a video template and delegates to the device's best-match
     * search, so the same scoring and null result apply.
     */
    static HVideoConfiguration getCompatibleVideoConfiguration(HScreenConfigTemplate hscfgTemplate,
                                                    HVideoDevice videoDevice) {
        HVideoConfigTemplate vcfgTemplate =
            constructVideoConfigTemplate (hscfgTemplate);

        return videoDevice.getBestConfiguration (vcfgTemplate);
    }

    /**
     * Copies interlacing and flicker filtering as priorities only, aspect ratio and resolution
     * with both value and priority, and the screen rectangle always as PREFERRED whatever its
     * source priority.
     */
    private static HVideoConfigTemplate constructVideoConfigTemplate (
         HScreenConfigTemplate hscfgTemplate)
    {
        BDVideoConfigTemplate hvcfgTemplate =
            new BDVideoConfigTemplate ();

        hvcfgTemplate.setPreference(
            HScreenConfigTemplate.INTERLACED_DISPLAY,
                hscfgTemplate.getPreferencePriority
           (HScreenConfigTemplate.INTERLACED_DISPLAY));

        hvcfgTemplate.setPreference(
            HScreenConfigTemplate.FLICKER_FILTERING,
                hscfgTemplate.getPreferencePriority
           (HScreenConfigTemplate.FLICKER_FILTERING));	

        hvcfgTemplate.setPreference(
            HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
            hscfgTemplate.getPreferenceObject
            (HScreenConfigTemplate.PIXEL_ASPECT_RATIO),
                hscfgTemplate.getPreferencePriority
            (HScreenConfigTemplate.PIXEL_ASPECT_RATIO));

        hvcfgTemplate.setPreference(
            HScreenConfigTemplate.PIXEL_RESOLUTION,
            hscfgTemplate.getPreferenceObject
            (HScreenConfigTemplate.PIXEL_RESOLUTION),
                hscfgTemplate.getPreferencePriority
            (HScreenConfigTemplate.PIXEL_RESOLUTION));

        hvcfgTemplate.setPreference(
            HScreenConfigTemplate.SCREEN_RECTANGLE,
            hscfgTemplate.getPreferenceObject
            (HScreenConfigTemplate.SCREEN_RECTANGLE),
                HScreenConfigTemplate.PREFERRED);

        // Copy the BD-specific KEEP_RESOLUTION preference when the source is a BD video template
        if (hscfgTemplate instanceof BDVideoConfigTemplate)
        {
        	BDVideoConfigTemplate bdvidcfg = (BDVideoConfigTemplate)hscfgTemplate;
            hvcfgTemplate.setPreference(
                    BDVideoConfigTemplate.KEEP_RESOLUTION,
                    bdvidcfg.getPreferenceObject(BDVideoConfigTemplate.KEEP_RESOLUTION),
                        bdvidcfg.getPreferencePriority(BDVideoConfigTemplate.KEEP_RESOLUTION));
        }

        // For a plain screen template, KEEP_RESOLUTION stays at the new template's initial
        // setting.
        return hvcfgTemplate;
    }

}
