package org.havi.ui;

import com.philips.bluray.application.listener.ApplicationDestroyedEvent;
import com.philips.bluray.application.listener.DestroyListener;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.application.util.AppInfo;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.awt.Dimension;
import java.util.EventListener;
import java.util.EventObject;

import misc.bluray.jvmbi.Disposer;
import misc.bluray.jvmbi.ResourceRegistry;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.davic.resources.ResourceServer;
import org.davic.resources.ResourceStatusEvent;
import org.davic.resources.ResourceStatusListener;
import org.dvb.application.AppID;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;
import org.havi.ui.event.HScreenDeviceReleasedEvent;
import org.havi.ui.event.HScreenDeviceReservedEvent;

/**
 * The HScreenDevice class abstracts functionality that applies to all screen or window
 * modes. In particular this includes resource contention and screen mode configuration.
 *
 */
public class HScreenDevice implements ResourceProxy, ResourceServer {
	/* Listeners registered together with a configuration template */
	private ListenerTemplate[] configListeners = new ListenerTemplate[0];

	/**
	 * Receives only ResourceStatusEvent objects, which its adapter casts to ResourceStatusListener
	 * when dispatching.
	 */
	private ListenerManager resourceListenerManager = null;
	
	/**
	 * Holds only listeners added without a template; those registered with a template live in
	 * configListeners instead.
	 */
	private ListenerManager screenConfigurationManager = null;

	private static final String IDSTRING = "screendevice";
	protected HScreenConfiguration currentConfig = null;
	
	/*
	 * Aspect ratio Rect
	 */
	private static final int SCREENASPECTRATIO_X = 64;
	/**
	 * getScreenAspectRatio returns this 64 by 45 pair as a new Dimension on every call, the same
	 * for every device.
	 */
	private static final int SCREENASPECTRATIO_Y = 45;
	
	/*
	 * Pixel aspect ratios (pixel_width:pixel_height)
	 */
	static final int PIXEL_ASPECT_RATIO_1_1 = 1;
	/**
	 * Type codes taken by getPixelAspectRatioDimension; any other code there gives a square 1:1
	 * pixel.
	 */
	static final int PIXEL_ASPECT_RATIO_11_10 = 2;
	static final int PIXEL_ASPECT_RATIO_120_99 = 3;
	static final int PIXEL_ASPECT_RATIO_48_45 = 4;
	static final int PIXEL_ASPECT_RATIO_64_45 = 5;

	/*
	 * Resolutions supported by STB
	 */
	/* Screen Rectangle definitions */
	private static final int SCREEN_RECTANGLE_X = 0;
	/**
	 * Origin and size in normalised screen units, so getScreenRectangle spans the whole screen.
	 */
	private static final int SCREEN_RECTANGLE_Y = 0;
	private static final int SCREEN_RECTANGLE_WIDTH = 1;
	private static final int SCREEN_RECTANGLE_HEIGHT = 1;

	/* Resolution definitions */
	private static final int HD_1920_1080_RES_X = 1920;
	private static final int HD_1920_1080_RES_Y = 1080;
	private static final int HD_1280_720_RES_X = 1280;
	private static final int HD_1280_720_RES_Y = 720;
	private static final int SD_720_576_RES_X = 720;
	private static final int SD_720_576_RES_Y = 576;
	private static final int SD_720_480_RES_X = 720;
	private static final int SD_720_480_RES_Y = 480;
	private static final int QHD_960_540_RES_X = 960;
	private static final int QHD_960_540_RES_Y = 540;

	/* Pixel aspect ratio definitions */
	private static final int PIXEL_ASPECT_RATIO_1_1_X = 1;
	private static final int PIXEL_ASPECT_RATIO_1_1_Y = 1;
	private static final int PIXEL_ASPECT_RATIO_11_10_X = 11;
	private static final int PIXEL_ASPECT_RATIO_11_10_Y = 10;
	private static final int PIXEL_ASPECT_RATIO_120_99_X = 120;
	private static final int PIXEL_ASPECT_RATIO_120_99_Y = 99;
	private static final int PIXEL_ASPECT_RATIO_48_45_X = 48;
	private static final int PIXEL_ASPECT_RATIO_48_45_Y = 45;
	private static final int PIXEL_ASPECT_RATIO_64_45_X = 64;
	private static final int PIXEL_ASPECT_RATIO_64_45_Y = 45;

	/* For current ownership*/
	Owner owner = new Owner();

	/* Releases the device when the resource registry disposes of a reservation that the client
	 * still holds (its application or the title ended); the client is not asked */
	private final Disposer releaser = new Disposer() {
		public void dispose(Object client) {
			if (getClient() == client) releaseDevice();
		}
	};

/*****************************************************************************
 * HScreenDevice Constructors
 ******************************************************************************
 */

	/* No public constructor. Do not allow instantiation: 
	 * objects are instantiated elsewhere in the Implementation's */
	HScreenDevice() 
	{
		// Each adapter casts the event and listener to one fixed type, so each manager must only
		// be given events of that type or dispatch fails with ClassCastException.
		resourceListenerManager      = new CleanListenerManager(new ResourceListenerAdapter());
		screenConfigurationManager   = new CleanListenerManager (new ScreenConfigurationListenerAdapter());
		// The listeners registered with a template go, as those in the managers, when the
		// application whose class loader defined them ends.
		DestroyListenerManager.addListener(new DestroyListener() {
			public void destroy(ApplicationDestroyedEvent event) {
				ListenerTemplate[] all = configListeners;
				for (int i = 0; i < all.length; i++) {
					if (all[i].hscl.getClass().getClassLoader() == event.getClassLoader()) {
						removeScreenConfigurationListener(all[i].hscl);
					}
				}
			}
		});
	}

	public String getIDstring() {
		return IDSTRING;
	}

	/**
	 * One entry per registration; the same listener may appear several times with different
	 * templates, and removal drops every one of them.
	 */
	static class ListenerTemplate {
		public HScreenConfigurationListener hscl = null;
		public HScreenConfigTemplate hsct = null;
		
		ListenerTemplate (HScreenConfigurationListener l, HScreenConfigTemplate t) {
			hscl	= l;
			hsct	= t;
		}
	}
	
	static class ScreenConfigurationListenerAdapter implements ListenerAdapter {

		@Override
		public void transmitEvent(EventListener l, EventObject e) 
		{
			((HScreenConfigurationListener)l).report((HScreenConfigurationEvent)e);
		}
		
	}
	
	static class ResourceListenerAdapter implements ListenerAdapter {

		@Override
		public void transmitEvent(EventListener l, EventObject e) {
			((ResourceStatusListener)l).statusChanged((ResourceStatusEvent)e);
		}
	}
	
/*****************************************************************************
 * HScreenDevice Methods
 ******************************************************************************
 */

	/**
	 * Add an HScreenConfigurationListener to the device.
	 * <p>
	 * 
	 * If HScreenConfigurationListener is equal to
	 * <code>null</code> then <code>addScreenConfigurationListener</code> must do
	 * nothing.
	 * <p>
	 * 
	 * 
	 * @param listener
	 * Listener to add.
	 * @see HScreenConfigurationListener for details of listener
	 */
	public void addScreenConfigurationListener(HScreenConfigurationListener listener) 
	{
		if(null != listener)
		{
			screenConfigurationManager.addListener(listener);
		}
	}

	/**
	 * Add an HScreenConfigurationListener to the device that will
	 * fire the HScreenConfigurationEvent only in the case that
	 * the HScreen configuration on the device is not compliant with
	 * the HScreenConfigTemplate passed in here.
	 * <p>
	 * If <code>listener</code> is <code>null</code> or <code>hsct</code> is
	 * <code>null</code> then <code> addScreenConfigurationListener </code>
	 * must do nothing.
	 *
	 * @param listener Listener to add.
	 * @param hsct Configuration Template to use.
	 * @see HScreenConfigurationListener for details of listener
	 * @see HScreenConfigTemplate for details of screen configuration
	 * specifications
	 */
	public void addScreenConfigurationListener(HScreenConfigurationListener listener, HScreenConfigTemplate hsct){
		// A null listener or template leaves both the array and the manager untouched.
		if (listener == null || hsct == null) return;
		ListenerTemplate lt = new ListenerTemplate(listener,hsct);
		// The array is replaced, never changed in place, so a loop already running over the old
		// array is not disturbed by the addition.
		ListenerTemplate[] clts = new ListenerTemplate[configListeners.length + 1];
		System.arraycopy(configListeners,0,clts,0,configListeners.length);
		clts[clts.length - 1] = lt;
		configListeners = clts;
		// The new listener is checked against the current configuration at once and may be
		// reported to before this method returns.
		fireHScreenConfigurationEventIfNotCompatible(lt);
	}

	/**
	 * Remove an HScreenConfigurationListener from the device.
	 *
	 * If the given listener is equal to
	 * <code>null</code> then <code>
	 * removeScreenConfigurationListener</code> must do nothing.
	 *
	 * If the listener is not currently registered then this
	 * method does nothing.
	 *
	 * @param listener to remove.
	 * @see HScreenConfigurationListener for details of listener
	 */

	public void removeScreenConfigurationListener(HScreenConfigurationListener listener){
		if( null!= listener )
		{
			// Plain and templated registrations are kept apart; both are cleared for this
			// listener.
			screenConfigurationManager.removeListener(listener);
			
			/* Remove every template entry registered for this listener */
			int idx = -1;
			// Rescans from the start after every removal until nothing matches, so duplicate
			// registrations all go.
			do {
				idx = -1;
				for (int i=0;i<configListeners.length;i++) {
					if (configListeners[i].hscl.equals(listener)) {
						idx = i;
						break;
					}
				}
				if (idx != -1) {
					if ((configListeners.length) > 1) {
						ListenerTemplate[] clts = new ListenerTemplate[configListeners.length - 1];						
						System.arraycopy(configListeners,0,clts,0,idx);
						System.arraycopy(configListeners,idx + 1,clts,idx,configListeners.length - idx - 1);
						configListeners = clts;
					}
					else {
						// Removing the last entry leaves an empty array, never null, so loops over
						// it need no null check.
						configListeners = new ListenerTemplate[0];
					}
				}
			} while (idx != -1);
		}
	}

	/**
	 * Obtain the screen aspect ratio.
	 *
	 * @return The aspect ratio of the screen device as given by this width
	 * and height.</p>
	 * 
	 * \[\mbox{AspectRatio} = \mbox{Width} \div \mbox{Height}\]\[ \mbox{Note that this is purely a ratio of
	 * the independent unit width and the independent unit height. It differs
	 * from the definition of aspect ratio provided within the Video over
	 * HAVi section (14.5.4) until the presentation devices provide scaling
	 * between the respective independent virtual units and the defined
	 * actual physical aspect ratio and positioning coordinate
	 * systems}\]
	 * 
	 *          \begin{itemize}
	 *          	\item Note \- implementations will probably pick a
	 *          		width and height in some area and implement the methods in
	 *          		terms of that size. They may if they wish give access to
	 *          		the scaling parameters. For <code>HScene</code>\'s this would allow implementations
	 *          		 to make scene creation constant time and use graphics
	 *          		system re\-sizing functionality. 
	 *          		<li>This decouples the independent coordinate systems from the physical size.
	 *          \end{itemize}
	 */
	public Dimension getScreenAspectRatio() {
		return new Dimension(SCREENASPECTRATIO_X, SCREENASPECTRATIO_Y); 
	}

	/**
	 * Attempt to reserve the underlying screen or
	 * window device for the given client. If <code>ResourceClient</code> is equal to <code>null</code>
	 * then reserveDevice must do nothing .
	 * <p>
	 * Only one <code>ResourceClient</code> can reserve a device at the same time. If this
	 * method is called by a ResourceClient which does not own the device then it will ask the
	 * current owner (see <code>requestRelease</code>) to release the device. If this is
	 * refused then reservation fails. If the current owner agrees to the release then that
	 * owner will be notified of loss of ownership of the <code>HScreenDevice</code>.
	 * A call to <code>reserveDevice</code> by the current
	 * device owner is unaffected by this process.
	 * <p>
	 * Returns <code>true</code> if successful or <code>false</code> if the reservation
	 * request was refused. If the screen has already been reserved by this ResourceClient,
	 * then reserveDevice returns true.
	 * <P>
	 * @param client The client to assign ownership of this resource to.
	 * @return true if successful, else false
	 */
	public boolean reserveDevice(ResourceClient client) {
		boolean reserved = false;
		// The owner before this call; compared below to decide whether ownership changed and an
		// event is due.
		ResourceClient currentOwner = getClient();
		if (client != null) {
			// A free device, or a repeat call by the current owner, succeeds without asking
			// anyone.
			if (	  (owner.client == null)
					|| 
					  (getClient() == client)
			   )
			{
				reserved = true;
			}
			else {
				// With the owner at priority 0 the current owner is asked to give way through
				// requestRelease; its refusal makes the reservation fail.
				if (0 == owner.priority) {
					if (0 == owner.priority) {
						reserved = requestRelease();
					}
					if (0 > owner.priority) {
						releaseDevice();
						reserved = true;
					}
					if (0 < owner.priority) {
						reserved = false;
					}
				}
			}
			
			// The reserved event fires only when ownership moves; a repeat call by the owner
			// returns true silently. A granted release has already nulled owner.client, so a
			// takeover always lands here.
			if (reserved && (owner.client == null || owner.client != currentOwner)) {
				owner.client = client;
				owner.priority = 0;
				// Ownership is recorded against the calling application as reported by AppInfo.
				owner.appID = AppInfo.getAppId();
				// The reservation ends with the application (or the title): the registry releases it.
				ResourceRegistry.getInstance().register(client, releaser, owner.appID);
				resourceListenerManager.dispatchEvent(new HScreenDeviceReservedEvent(this));
			}
		}
		return reserved;
	}

	/**
	 * Release this device. If no client has reserved the device then the call has no effect.
	 * 
	 * @see ResourceProxy
	 */
	public void releaseDevice() {
		ResourceClient client = getClient();
		/* This has to get set before client.release() is called because their may be newly reserved
		client that comes along causing a "already reserved" exception. */
		if(null!= client){
			/* Assign ownership so that the getOwner and the getClient Methods return NULL */
			owner.client = null;
			owner.appID = null;
			owner.priority = 0;
		
			/* dispatch the event - to inform the client*/
			client.release(this);
			client.notifyRelease(this);
			resourceListenerManager.dispatchEvent(new HScreenDeviceReleasedEvent(this));
		}
	}

	/* Methods from the ResourceProxy interface */

	/**
	 * Get the ResourceClient that is
	 * currently being served by this proxy. This method returns
	 * null if this <code>ResourceProxy</code> is unreserved.
	 * 
	 * @return The ResourceClient associated with this proxy. A ResourceClient is the
	 * owner of the underlying resource.
	 */
	public ResourceClient getClient() {
		return owner.client;
	}

	/**
	 * Add a Listener for ResourceEvents. If the listener is equal to null,
	 * addListener must do nothing.
	 * @param l The listener to add.
	 */
	public void addResourceStatusEventListener(ResourceStatusListener l) {
		if(null!= l )
		{
			resourceListenerManager.addListener(l);
		}
	}


	/**
	 * Removes a Listener for ResourceEvents. If the listener is equal to null,
	 * removeListener must do nothing.
	 * @param l The listener to remove.	
	 */
	public void removeResourceStatusEventListener(ResourceStatusListener l) {
		if(null!= l )
		{
			resourceListenerManager.removeListener(l);
		}
		
	}

/** 
 * reports an HScreenConfigurationEvent to given
   listener if the current configuration does not match the
   compatibility specification in the given template.
*/
	private void fireHScreenConfigurationEventIfNotCompatible(ListenerTemplate lt) 
	{
		HScreenConfigurationEvent hsce = new HScreenConfigurationEvent(this);
		// Only background, graphics and video devices are checked; for any other subclass,
		// templated listeners are never told.
		if (this instanceof HBackgroundDevice)
		{
			if (!(((HBackgroundDevice)this).getCurrentConfiguration()).isBackgroundCompatibleConfiguration(lt.hsct)) {
				lt.hscl.report(hsce);
			}
		}
		else if (this instanceof HGraphicsDevice) 
		{
			if (!(((HGraphicsDevice)this).getCurrentConfiguration()).isGraphicsCompatibleConfiguration(lt.hsct)) {
				lt.hscl.report(hsce);
			}
		}
		else if (this instanceof HVideoDevice) 
		{
			if (!(((HVideoDevice)this).getCurrentConfiguration()).isVideoCompatibleConfiguration(lt.hsct)) {
				lt.hscl.report(hsce);
			}
		}
	}
	
	/**
	 * 
	 * Forces the release of the screen device. Package-Only
	 * 
	 */
	void forceRelease() {
		ResourceClient client = getClient();
		// The owner's answer is ignored; the device is released whatever it returns.
		if (client != null) client.requestRelease(this, null);
        releaseDevice();
	}

	/**
	 * 
	 * Request that the resource be released.Package-Only
	 * 
	 */
	boolean requestRelease() {
	    // Requires a current owner, since getClient() is dereferenced; reserveDevice only calls
	    // this while owner.client is set.
	    boolean released = getClient().requestRelease(this, null);

	    if (released) {
	        // The client may already have released the device from inside its requestRelease
	        // callback, so release only if an owner remains.
	        if (getClient() != null)
	            releaseDevice();
	    }
	    return released;
	}
	
/**Dispatch the screen configuration event*/
	void fireHScreenConfigurationEvent() 
	{
		// Plain listeners hear every change; templated ones only when the configuration fails
		// their template.
		screenConfigurationManager.dispatchEvent(new HScreenConfigurationEvent(this));
		for (int i=0;i<configListeners.length;i++) {
			fireHScreenConfigurationEventIfNotCompatible(configListeners[i]);
		}
	}
	
	/*
	 * Get the resolution type for a dimension; 3 if no known resolution matches
	 */
	static int getResolutionType(Dimension d) {
		// 3 is the answer for any size not in the table. Example: 1280x720 gives 2, 1024x768 gives
		// 3.
		int r = 3;
		if (d.equals(getResolutionDimension(1)))
			r = 1;
		else if (d.equals(getResolutionDimension(2)))
			r = 2;
		else if (d.equals(getResolutionDimension(4)))
			r = 4;
		else if (d.equals(getResolutionDimension(5)))
			r = 5;
		else if (d.equals(getResolutionDimension(6)))
			r = 6;
		return r;
	}


	/*
	 * Get resolution dimension for a type
	 */
	static Dimension getResolutionDimension(int type)
	{
		Dimension d = null;

		switch (type)
		{
		// Unknown types, 3 among them, give 720x576, the same size as type 4.
		case 4:
			d = new Dimension(SD_720_576_RES_X, SD_720_576_RES_Y);
			break;

		case 5:
			d = new Dimension(SD_720_480_RES_X, SD_720_480_RES_Y);
			break;

		case 6:
			d = new Dimension(QHD_960_540_RES_X, QHD_960_540_RES_Y);
			break;

		case 1:
			d = new Dimension(HD_1920_1080_RES_X, HD_1920_1080_RES_Y);
			break;

		case 2:
			d = new Dimension(HD_1280_720_RES_X, HD_1280_720_RES_Y);
			break;

		default:
			d = new Dimension(SD_720_576_RES_X, SD_720_576_RES_Y);
			break;
		}
		return d;
	}

	/*
	 * Get the screen rectangle
	 */
	static HScreenRectangle getScreenRectangle()
	{
		return new HScreenRectangle(SCREEN_RECTANGLE_X, SCREEN_RECTANGLE_Y, SCREEN_RECTANGLE_WIDTH, SCREEN_RECTANGLE_HEIGHT);
	}

	/*
	 * Get aspect ratio dimension for a type
	 */
	static Dimension getPixelAspectRatioDimension(int type)
	{
		Dimension d = null;

		switch (type)
		{
		case PIXEL_ASPECT_RATIO_11_10:
			d = new Dimension(PIXEL_ASPECT_RATIO_11_10_X, PIXEL_ASPECT_RATIO_11_10_Y);
			break;

		case PIXEL_ASPECT_RATIO_120_99:
			d = new Dimension(PIXEL_ASPECT_RATIO_120_99_X, PIXEL_ASPECT_RATIO_120_99_Y);
			break;

		case PIXEL_ASPECT_RATIO_48_45:
			d = new Dimension(PIXEL_ASPECT_RATIO_48_45_X, PIXEL_ASPECT_RATIO_48_45_Y);
			break;

		case PIXEL_ASPECT_RATIO_64_45:
			d = new Dimension(PIXEL_ASPECT_RATIO_64_45_X, PIXEL_ASPECT_RATIO_64_45_Y);
			break;

		case PIXEL_ASPECT_RATIO_1_1:
		default:
			d = new Dimension(PIXEL_ASPECT_RATIO_1_1_X, PIXEL_ASPECT_RATIO_1_1_Y);
			break;
		}
		return d;
	}

	/* For current ownership*/
	static class Owner
	{
		/**
		 * Cleared to null, null and 0 by releaseDevice; set by reserveDevice.
		 */
		public ResourceClient client = null;
		public int priority = 0;
		public AppID appID = null;
	}

	/**
	 * Returns the live Owner, not a copy, so changes through it change what getClient reports.
	 */
	Owner getOwner() {
		return owner;
	}
}
