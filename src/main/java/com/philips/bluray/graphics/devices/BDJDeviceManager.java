package com.philips.bluray.graphics.devices;

import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.ui.DeviceConfigrationsHelper;
import com.philips.util.listener.ListenerAdapter;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.EventListener;
import java.util.EventObject;

import org.dvb.ui.DVBColor;

/**
 * <p>
 * The {@code BDJDeviceManager} class is the main entry point for device management.
 * </p>
 * <p>
 * When a Xlet/Bdj app wants to change the devices that are active, they must use the singleton instance of this class. 
 * </p>
 *
 */
public class BDJDeviceManager implements ListenerAdapter {
	/**
	 * The BDJ configuration which can actually be set.
	 */
	private BDJDeviceConfig currentConfiguration = null;
	
	/**
	 * Is the graphics device in another configuration.
	 */
	private boolean graphicsChanged = false;
	
	/**
	 * Is the video device in another configuration.
	 */
	private boolean videoChanged = false;
	
	/**
	 * Is the background device in another configuration.
	 */
	private boolean backgroundChanged = false;

	/**
	 * The singleton instance.
	 */
	private static BDJDeviceManager instance = null;

	/**
	 * The BDJDeviceListener that is registered.
	 */
	private BDJDeviceListener haviListener = null;

	/**
	 * Initializes the native IDs.
	 */
	static {
		// The JNI IDs must be set up before any native method of this class runs, so this happens
		// when the class loads.
		initIDs();
	}

	/**
	 * Private constructor. 
	 */
	private BDJDeviceManager() {
		graphicsChanged=false;
		videoChanged=false;
		backgroundChanged=false;
		currentConfiguration = new BDJDeviceConfig();
	}

	/**
	 * <p>
	 * Sets the initial configuration that 
	 * the BD-J Native Code will use as its configuration.
	 * </p>
	 * 
	 * <p>
	 * @param initialConfig  The initial configuration number.
	 * </p>
	 * 
	 * @throws IllegalArgumentException 
	 */
	static public void setUpInitialConfiguration(int initialConfig) {

		BDJDeviceConfig config = new BDJDeviceConfig();

		// Maps the initial configuration number to per-plane resolutions. Case 3 takes the SD
		// resolution from DeviceConfigrationsHelper. Case 6 pairs graphics resolution 6 with
		// background and video resolution 1. Any other number throws IllegalArgumentException.
		switch (initialConfig) {
		case 1:
			config.setBackgroundResolution(1);
			config.setVideoResolution(1);
			config.setGraphicsResolution(1);
			break;
		case 2:
			config.setBackgroundResolution(2);
			config.setVideoResolution(2);
			config.setGraphicsResolution(2);
			break;
		case 3:
		{
			int deviceConfigSDRes = DeviceConfigrationsHelper.getDeviceConfigurationsSDResolution();
			config.setBackgroundResolution(deviceConfigSDRes);
			config.setVideoResolution(deviceConfigSDRes);
			config.setGraphicsResolution(deviceConfigSDRes);
			break;
		}
		case 4:
			config.setBackgroundResolution(4);
			config.setVideoResolution(4);
			config.setGraphicsResolution(4);
			break;
		case 5:
			config.setBackgroundResolution(5);
			config.setVideoResolution(5);
			config.setGraphicsResolution(5);
			break;
		case 6:
			config.setBackgroundResolution(1);
			config.setVideoResolution(1);
			config.setGraphicsResolution(6);
			break;
		default:
			throw new IllegalArgumentException();
		}

		BDJDeviceManager.getInstance(config);
	}

	/**<p> 
	 * Returns the singleton instance of the BDJDeviceManager.
	 * </p>
	 * <p>
	 * Creates the BDJDeviceManager when needed and tries to set 
	 * the BDJ devices according to the given configuration.
	 * </p>
	 * <p>
	 * @param initialConfig The configuration to set.
	 * </p>
	 * @throws IllegalArgumentException If the configuration could not be set.
	 */
	static synchronized public BDJDeviceManager getInstance(BDJDeviceConfig initialConfig) throws IllegalArgumentException {
		if (instance == null) {
			instance = new BDJDeviceManager();			
		}
		// Applied to the native side on every call, even when the instance already exists. The
		// stored configuration is then read back from native code rather than copied from the
		// argument.
		if (!initialConfig.nativeSetConfiguration()) {
			throw new IllegalArgumentException("invalid configuration");
		}
		instance.readConfiguration();
		return instance;
	}

	/**<p>
	 * Returns the singleton instance of the BDJDeviceManager.
	 * </p>
	 * 
	 * <p> 
	 * The first time called, this method creates a BDJDeviceManager with default device settings.
	 * </p>
	 */
	static synchronized public BDJDeviceManager getInstance() {
		if (instance == null) {
			// The first call applies a default BDJDeviceConfig natively, so it throws
			// IllegalArgumentException if native code rejects it.
			instance = getInstance(new BDJDeviceConfig());
		}
		return instance;
	}

	/**
	 * <p>
	 * Sets the device used for the background plane.
	 * </p>
	 * <p>
	 * Unless the resolution is to be kept, the graphics and video resolutions are
	 * set to the requested background resolution as well.
	 * </p>
	 * <p>
	 * @param backgroundResolution The requested background resolution.
	 * @param interlaced <b><i>true</i></b> for an interlaced mode and <b><i>false</i></b> if progressive.
	 * @param stillImage <b><i>true</i></b> if the background is a still image.
	 * </p>
	 * <p>
	 * @return The new configuration, if successful, otherwise null.
	 * </p>
	 * 
	 * @see org.havi.ui.HBackgroundConfiguration
	 */
	public BDJDeviceConfig setBackgroundConfiguration(int backgroundResolution, boolean interlaced, boolean stillImage) {
		// There could be a case where the request is for a configuration that is not valid.
		BDJDeviceConfig config;
		try {
			// Works on a copy. The changes only decide validity; currentConfiguration itself
			// changes only through readConfiguration or processConfigurationChange. The native
			// call receives the raw arguments, not the copy.
			config = (BDJDeviceConfig) currentConfiguration.clone();
			config.setBackgroundResolution(backgroundResolution);
			config.setInterlacedDisplay(interlaced);
			config.setBackgroundStillImage(stillImage);
			if (!config.isKeepResolution()) {
				config.setGraphicsResolution(backgroundResolution);
				config.setVideoResolution(backgroundResolution);
			}
			// Returns null if the adjusted copy is invalid or native code refuses. On success the
			// result is a copy of the stored configuration.
			if (config.isValidConfiguration()) {
				if (setBackgroundDevice(backgroundResolution, interlaced, stillImage)) {
					return getActiveConfiguration();
				}
			}
			return null;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * <p>
	 * Sets the device used for the Graphics Plane.
	 * </p>
	 * 
	 * <p>
	 * Unless the resolution is to be kept, the background and video resolutions are
	 * changed along with the graphics resolution.
	 * </p>
	 * 
	 * @param resolution The resolution of the graphics plane.
	 * 
	 * @param interlaced <b><i>true</i></b> for an interlaced mode and <b><i>false</i></b> if progressive.
	 *
	 * @return returns the new configuration, if successful, otherwise returns null.
	 * 
	 * @see org.havi.ui.HGraphicsConfiguration
	 */
	public BDJDeviceConfig setGraphicsConfiguration(int resolution, boolean interlaced) {
		BDJDeviceConfig config;
		try {
			config = (BDJDeviceConfig) currentConfiguration.clone();
			config.setGraphicsResolution(resolution);
			config.setInterlacedDisplay(interlaced);
			if (!config.isKeepResolution()) {
				// graphics resolution 6 goes with background and video resolution 1
				if(resolution == 6) {
					config.setBackgroundResolution(1);
					config.setVideoResolution(1);
				} else {
					config.setBackgroundResolution(resolution);
					config.setVideoResolution(resolution);
				}
			}
			if (config.isValidConfiguration()) {
				if (setGraphicsDevice(resolution, interlaced)) {
					return getActiveConfiguration();					
				}
			}
			return null;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * <p>
	 * Sets the device used for the Video Plane.
	 * </p>
	 * <p>
	 * The background resolution follows the video resolution, and so does the graphics
	 * resolution, except that graphics resolution 6 is kept when video resolution 1 is requested.
	 * </p>
	 * <p>
	 * @param resolution The requested video resolution.
	 * @param interlaced <b><i>true</i></b> for an interlaced mode and <b><i>false</i></b> if progressive.
	 * @param videoOnly whether the resolution is to be kept for the other planes.
	 * </p>
	 * 
	 * @return returns the new configuration, if successful, otherwise null.
	 * @see org.havi.ui.HVideoDevice
	 */
	public BDJDeviceConfig setVideoConfiguration(int resolution, boolean interlaced, boolean videoOnly) {
		// There could be a case where the request is for a configuration that is not valid.
		BDJDeviceConfig config;
		try {
			config = (BDJDeviceConfig) currentConfiguration.clone();
			config.setVideoResolution(resolution);
			config.setInterlacedDisplay(interlaced);
			// videoOnly is recorded as keepResolution on the copy, and only for the validity
			// check. Native code receives it as keepGraphicsResolution.
			config.setKeepResolution(videoOnly);
			config.setBackgroundResolution(resolution);
			// Background always follows video. Graphics follows too, except that an existing
			// graphics resolution 6 survives a switch to video resolution 1, the same pairing as
			// case 6 of setUpInitialConfiguration.
			if (resolution == 1) {
				// keep graphics resolution 6
				if (config.getGraphicsResolution() != 6) {
					config.setGraphicsResolution(resolution);	
				}
			} else {
				config.setGraphicsResolution(resolution);	
			}
			if (config.isValidConfiguration()) {
				if (setVideoDevice(resolution, interlaced, videoOnly)) {
					return getActiveConfiguration();					
				}
			}
			return null;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Sets the video device on the native side.
	 */
	boolean setVideoDevice(int resolution, boolean interlaced, boolean videoOnly) {
		return nativeSetVideoDevice(resolution, interlaced, videoOnly);
	}

	boolean setGraphicsDevice(int resolution, boolean interlaced) {		
		return nativeSetGraphicsDevice(resolution, interlaced);
	}

	boolean setBackgroundDevice(int resolution, boolean interlaced, boolean stillImage) {
		return nativeSetBackgroundDevice(resolution, interlaced, stillImage);
	}

	/**
	 * All three native setters and both static getInstance methods are static synchronized, so
	 * they share the class monitor and run one at a time.
	 */
	private static synchronized native boolean nativeSetBackgroundDevice(int resolution, boolean interlaced, boolean stillImage);
	private static synchronized native boolean nativeSetGraphicsDevice(int resolution, boolean interlaced);
	private static synchronized native boolean nativeSetVideoDevice(int resolution, boolean interlaced, boolean keepGraphicsResolution);
	/**
	 * Initialize the currentConfiguration member of BDJDeviceManager with the native side 
	 * (reset)
	 */
	private void readConfiguration() {
		BDJDeviceConfig readConfig = new BDJDeviceConfig();
		readConfig.nativeGetConfiguration();
		currentConfiguration = readConfig;
	}

	/**
	 * <p>
	 * This method is called by the native code when a change in configuration occurs. 
	 * </p>
	 * <p>
	 * It finds out which part has changed. It makes a new device changed event with the new configuration if there is a change.
	 * </p>
	 */
	static void processConfigurationChange(int fromVResolution) {
		// Called from native code. This creates the manager with default settings if none exists
		// yet.
		BDJDeviceManager haviMgr = BDJDeviceManager.getInstance();
		// Get configuration from BD layer
		BDJDeviceConfig newBDJConfig = new BDJDeviceConfig();
		newBDJConfig.nativeGetConfiguration();
		// The flags must be computed before currentConfiguration is replaced. Each check compares
		// only what the configuration of its plane is made of.
		haviMgr.videoChanged = haviMgr.hasVideoChanged(newBDJConfig, haviMgr.currentConfiguration); 
		haviMgr.graphicsChanged = haviMgr.hasGraphicsChanged(newBDJConfig, haviMgr.currentConfiguration);
		haviMgr.backgroundChanged = haviMgr.hasBackgroundChanged(newBDJConfig, haviMgr.currentConfiguration);
		try {
			// If cloning fails, the previous configuration stays in place and receives the new
			// flags.
			haviMgr.currentConfiguration = (BDJDeviceConfig) newBDJConfig.clone();
		} catch (CloneNotSupportedException e) {
		}
		haviMgr.currentConfiguration.setVideoChanged(haviMgr.videoChanged);
		haviMgr.currentConfiguration.setGraphicsChanged(haviMgr.graphicsChanged);
		haviMgr.currentConfiguration.setBackgroundChanged(haviMgr.backgroundChanged);

		// Set the graphics configuration
		if (haviMgr.graphicsChanged) {
			Frame frame = HSceneFrame.getInstance();
			if (frame != null) {
				// The frame is hidden while it is resized to the graphics plane dimension, then
				// shown and repainted so the scenes are redrawn at the new size.
				frame.setVisible(false);
				Dimension dim = BDJDeviceConfig.getDimension(haviMgr.currentConfiguration.getGraphicsResolution());
				frame.setSize(dim);
				frame.setVisible(true);
				frame.repaint();
			}
		}
		
		// No event is sent when the native configuration equals the stored one.
		if (haviMgr.backgroundChanged || haviMgr.videoChanged || haviMgr.graphicsChanged) {
			haviMgr.deviceChangedEvent(fromVResolution);
		}
	}

	/**
	 * Returns the actual configuration of the BDJ Device Manager.
	 */
	public BDJDeviceConfig getActiveConfiguration() {
		try {
			// Callers get a copy, so they cannot alter the stored configuration. The result is
			// null only if cloning fails.
			return (BDJDeviceConfig) currentConfiguration.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Retrieves whether the configuration of the video device has changed.
	 *
	 * @return Returns <b><i>true</i></b> if the configuration has changed; otherwise, returns <b><i>false</i></b>.
	 * 
	 * @see org.havi.ui.event.HDeviceChangeEvent#getVideoChanged()
	 */
	private boolean hasVideoChanged(BDJDeviceConfig newConfig, BDJDeviceConfig oldConfig) {
		return newConfig.getVideoResolution() != oldConfig.getVideoResolution()
			|| newConfig.isInterlacedDisplay() != oldConfig.isInterlacedDisplay()
			|| newConfig.isKeepResolution() != oldConfig.isKeepResolution();
	}

	/**
	 * Retrieves whether the configuration of the graphics device has changed.
	 *
	 * @return Returns <b><i>true</i></b> if the configuration has changed; otherwise, returns <b><i>false</i></b>.
	 * 
	 * @see org.havi.ui.event.HDeviceChangeEvent#getGraphicsChanged()
	 */
	private boolean hasGraphicsChanged(BDJDeviceConfig newConfig, BDJDeviceConfig oldConfig) {
		return newConfig.getGraphicsResolution() != oldConfig.getGraphicsResolution()
			|| newConfig.isInterlacedDisplay() != oldConfig.isInterlacedDisplay();
	}

	/**
	 * Retrieves whether the configuration of the background device has changed.
	 *
	 * @return Returns <b><i>true</i></b> if the configuration has changed; otherwise, returns <b><i>false</i></b>.
	 * 
	 * @see org.havi.ui.event.HDeviceChangeEvent#getBackgroundChanged()
	 */
	private boolean hasBackgroundChanged(BDJDeviceConfig newConfig, BDJDeviceConfig oldConfig) {
		return newConfig.getBackgroundResolution() != oldConfig.getBackgroundResolution()
			|| newConfig.isInterlacedDisplay() != oldConfig.isInterlacedDisplay()
			|| newConfig.isBackgroundStillImage() != oldConfig.isBackgroundStillImage();
	}

	/**
	 * Reports a device changed event to the registered listener.
	 */	
	private void deviceChangedEvent(int fromVResolution) { 
		try {
			// The listener receives its own copy. Without a registered listener the change is
			// dropped.
			BDJDeviceConfig config = (BDJDeviceConfig) currentConfiguration.clone();

			if (haviListener != null) {
				haviListener.deviceChanged(new BDJDeviceEvent(config, fromVResolution));
			}
		} catch (CloneNotSupportedException e) {
		}
	}	

	/**
	 * <p>
	 * This method adds the BDJDeviceListener, which will receive notification when the configuration changes
	 * </p>
	 * Only one BDJDeviceListener can be added to the manager. 	
	 * 
	 * @param appListener This is the BDJDeviceListener to be notified      
	 */
	public void addDeviceChangedListener(BDJDeviceListener appListener) {
		// Replaces any earlier listener; only one is kept.
		haviListener = appListener;
	}

	/**
	 * <p>
	 * This methods sets the haviListener to null
	 * </p>
	 * 
	 * @param theAppListener The BDJDeviceListener to remove.
	 */
	public void removeDeviceChangedListener(BDJDeviceListener theAppListener) {
		// The argument is not checked: whichever listener is registered is removed.
		haviListener = null;
	}
	
	/**
	 * Dispatches the given event to the given listener.
	 * This method implements the method of the ListenerAdapter. 
	 */
	public void transmitEvent(EventListener listener, EventObject event){
		((BDJDeviceListener)listener).deviceChanged((BDJDeviceEvent)event);
	}
	
	/**
	 * Initializes the JNI IDs on the native side.
	 */
	private static final native void initIDs ();

	public void reset() {
		// clear background
		BDJBackground.getInstance().setColor(new DVBColor(0,true));
	}


	public static native void processVideoChange(int fromVResolution, int toVResolution);

}
