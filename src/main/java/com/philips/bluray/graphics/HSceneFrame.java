package com.philips.bluray.graphics;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

import misc.bluray.jvmbi.FontHandler;

import org.dvb.ui.DVBColor;
import org.dvb.ui.FontFactory;
import org.dvb.user.GeneralPreference;
import org.dvb.user.UserPreferenceManager;
import org.havi.ui.HScene;

/**
 * A singleton application frame that holds all HScene instances.
 */
public final class HSceneFrame extends Frame {
	/**
	 * The entity name.
	 */
	private static final String ENTNAME = HSceneFrame.class.getName();
	
	/**
	 * Current components.
	 */
	private ComponentInfo[] currentComponents = null;
	
	/**
	 * The unique instance.
	 */
	private static volatile HSceneFrame frame = null;
	
	/**
	 * The java2 font factory.
	 */
	private static FontFactory fontFactory = null;

	/**
	 * Private constructor for singleton pattern.
	 */
	private HSceneFrame() {
		// A transparent background and a null layout mean the frame draws nothing of its own, and
		// each scene keeps the bounds it was given.
		// A frame with a translucent background must be undecorated on desktop AWT.
		setUndecorated(true);
		setBackground(new DVBColor(0,true));
		setForeground(Color.white);
		setLayout(null);
	}

	/**
	 * Returns the unique instance.
	 * @return the unique HsceneFrame instance.
	 */
	public static synchronized final Frame getInstance() {
		// Created lazily. After cleanUp sets frame to null, the next call builds a fresh frame.
		if (frame == null) {
			frame = new HSceneFrame();
		}
		return frame;
	}

	/**
	 * Clean up to avoid memory-leak.
	 */
	public static synchronized final void cleanUp() {
		if (frame!=null) {
			Graphics g = frame.getGraphics();
			if (g!=null) {
				Rectangle bounds = frame.getBounds();
				// Wipes what the frame last showed before it is disposed, so old scene pixels do
				// not remain on the plane.
				g.clearRect( bounds.x , bounds.y, bounds.width, bounds.height );
				// sync g, just to be sure.
				Toolkit.getDefaultToolkit().sync();
				// dispose old graphics
				g.dispose();
			}
			frame.dispose();
			frame = null;
		}
	}

	/**
	 * Paints this frame in its graphics.
	 * @param g the Graphics context in which to paint
	 */
	public void paint(Graphics g) {
		// only redraw background when the components changed
		if (needToRedraw()) {	
			// before painting the scenes onto the frame, clear frames graphics.
			Graphics2D graphics = (Graphics2D)g;
			Composite prev = graphics.getComposite();
			// Src replaces pixels instead of blending them, so filling with a fully transparent
			// colour really clears the area. The previous composite is restored before the
			// children paint.
			graphics.setComposite(AlphaComposite.Src);
			graphics.setColor(new DVBColor(0,0,0,0));
			Rectangle bounds	= getBounds();
			graphics.fillRect(bounds.x,bounds.y,bounds.width, bounds.height);

			graphics.setComposite(prev);
		}
		super.paint(g);		// also paint the onscreen components
	}

	/**
	 * Updates this frame in its graphics.
	 * @param g the Graphics context in which to paint
	 */
	public void update(Graphics g) {
		// Skips the default clearing done by Frame.update; paint decides on its own when a clear
		// is needed.
		paint(g);	// no need to clear background anyway
	}

	/**
	 * Returns the scene which is currently focussed. Returns null if none
	 * is focussed.
	 */
	public static HScene getFocussedScene() {
		if (frame!=null) {
			Component comps[] = frame.getComponents();
			for (int i =0;i<comps.length;i++) {
				if (comps[i] instanceof HScene) {
					HScene scene = (HScene)comps[i];
					if (scene.getFocusOwner()!=null) { 
						return scene;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns whether this frame should be redrawn because visible components changed.
	 */
	private boolean needToRedraw() {
		// The first paint after creation or after dispose always clears.
		boolean result = false;
		if (currentComponents==null) {
			currentComponents = getList();
			result = true;
		} else {
			ComponentInfo newComponents[] = getList();
			if (haveComponentsChanged(currentComponents, newComponents)) {
				currentComponents = newComponents;
				result = true;
			}
		}
		return result;
	}

	/**
	 * Compares current components with newly found components. 
	 * Returns true if those compoments have changed.
	 */
	private boolean haveComponentsChanged(ComponentInfo current[], ComponentInfo newOne[]) {
		if (current==null || newOne==null) {
			return false;
		}
		if (current.length!=newOne.length) {
			return true;
		} else {
			// Entries are compared by index, so two components of different size that swap places
			// count as a change.
			for (int i =0;i<current.length;i++) {
				if (!current[i].equals(newOne[i])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates a list of ComponentInfo objects.
	 */
	private ComponentInfo[] getList() {
		Component components[] = getComponents();
		ComponentInfo result[] = new ComponentInfo[components.length];
		for (int i =0;i<components.length;i++) {
			ComponentInfo comp= new ComponentInfo();
			comp.dimension = components[i].getSize();
			comp.visible = components[i].isVisible();
			result[i] = comp;
		}
		return result;
	}

	/**
	 * Disposes the AWT frame.
	 */
	public void dispose() {
		Log.debug(ENTNAME,"disposing frame");
		// Forgets the last component list, so the next paint clears the whole frame.
		// The frame's lock is not held while it is disposed: desktop AWT disposes on the event
		// thread, which takes that lock (Frame.getState).
		synchronized (this) {
			currentComponents = null;
		}
		try {
			super.dispose();
		} catch (Throwable t) {
			Log.debug(ENTNAME,t,"exception while disposing: ");
		}
	}
	
	/**
	 * Sets the default font to the specified fontName.
	 */
	public static synchronized void setDefaultFont(String fontName) {
		if (fontName!=null) {
			String defaultFontName = System.getProperty("bluray.default.font.name");
			// The name must be exactly five characters. "*****" selects the platform font named by
			// the bluray.default.font.name property; any other name loads BDMV/AUXDATA/<name>.otf
			// from the root VFS. For example, "12345" loads BDMV/AUXDATA/12345.otf.
			if (fontName==null || fontName.length()!=5) {
				Log.warning(ENTNAME,"Couldn't set default font " + fontName);
				return;
			}
			// Stays 26 when the preference cannot be read or is not an integer.
			int fontSize = 26;
			try {
				UserPreferenceManager manager = UserPreferenceManager.getInstance();
				GeneralPreference pref = new GeneralPreference("Default Font Size");
				manager.read(pref);
				fontSize = Integer.parseInt(pref.getMostFavourite());
			} catch (Exception ex) {
				Log.warning(ENTNAME,ex,"Couldn't get default font size");
			}
			try {
				Font font = null;
				if ("*****".equals(fontName)) {
					font = new Font(defaultFontName, Font.PLAIN, fontSize);
				} else {
					String fontFile = PathFactory.getPath(PathFactory.getRootVfs(),"BDMV/AUXDATA/"+fontName+".otf");
					File fontFileHolder = new File(fontFile);
					fontFactory = new FontFactory(fontFileHolder.toURL());
					font = fontFactory.createFont(defaultFontName, Font.PLAIN, fontSize);
				}
				FontHandler.setDefaultFont(font);
				getInstance().setFont(font);			// also set it directly on the frame
			} catch (Exception ex) {
				Log.warning(ENTNAME,ex, "Couldn't set default font " + fontName);
			}
		} else {
			// A null name resets the default font on both the handler and the frame.
			fontFactory = null;
			FontHandler.setDefaultFont(null);
			getInstance().setFont(null);
		}
	}

	/**
	 * Internal class to hold component info.
	 */
	private static final class ComponentInfo {
		/** 
		 * The dimension of the component.
		 */
		public Dimension dimension;
		
		/** 
		 * Is the component visible.
		 */
		boolean visible;
		
		/**
		 * Custom equivalence operation based on width, height and visible.
		 */
		public boolean equals(Object o) {
			if (o instanceof ComponentInfo) {
				ComponentInfo info = (ComponentInfo)o;
				// Position is not compared, so moving a scene without resizing or hiding it does
				// not trigger a clear.
				if (!info.dimension.equals(dimension)) {
					return false;
				} 
				if (info.visible!=visible) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
	
		/**
		 * Defines the hashCode for this object.
		 * @return The hashCode, which is the dimension hashCode and the visibility state,
		 *         according to the {@link java.lang.Object#hashCode()} contract.
		 */
		public int hashCode() {
		    // Uses the same fields as equals. For a visible component: 37*17+0 = 629, then 37*629
		    // plus the dimension hash.
		    int result = 17;
		    result = 37*result + ((visible)?0:1);
		    result = 37*result + dimension.hashCode();
		    return result;
		}
	}

}
