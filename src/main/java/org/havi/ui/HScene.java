package org.havi.ui;

import com.philips.bluray.application.util.SupportedKeys;
import com.philips.bluray.logger.Log;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.event.HEventGroup;

public class HScene extends Container implements HComponentOrdering
{
   private final static
   String ENTNAME = HScene.class.getName();

   public static final int IMAGE_NONE = 0;
   public static final int IMAGE_STRETCH = 1;
   public static final int IMAGE_CENTER = 2;
   public static final int IMAGE_TILE = 3;

   /**
    * A constant indicting that the scene background will not be painted
    * on every paint event.
    */
   public static final int NO_BACKGROUND_FILL = 0;

   /**
    * A constant indicting that the scene background will be painted on
    * every update to the scene.
    */
   static public final int BACKGROUND_FILL = 1;

   private int backgroundMode;
   private Image backgroundImage;
   private Map shortcuts = null;
   private boolean enableShortcuts;
   private HEventGroup keycodes;
   private WindowListener windowListener;
   boolean disposed;

   protected HScene() {
      backgroundMode = NO_BACKGROUND_FILL;
      backgroundImage = null;
      shortcuts = null;
      enableShortcuts = true;
      windowListener = null;
      disposed = false;
      shortcuts = new HashMap();
      // By default the scene handles every key this platform reports as supported; setKeyEvents
      // replaces that group.
      keycodes = new HEventGroup();

      // Use the key codes that are supported on this platform.
      int supportedKeys[] = SupportedKeys.getSupportedKeys();
      for(int i=0; i<supportedKeys.length; ++i) {
         keycodes.addKey(supportedKeys[i]);
      }

      Log.debug(ENTNAME, "HScene constructed");
   }

   /**
    * Showing goes through show(), which shows the component through Component.show(), so there is
    * no loop back into this method. Hiding also requests a repaint.
    */
   public void setVisible(boolean b)
   {
      if (b) {
         show();
      }
      else {
         super.setVisible(b);
         this.repaint();
      }
   }

   public boolean isVisible()
   {
      return super.isVisible();
   }


   public void paint(Graphics g)
   {
      if ( backgroundMode == NO_BACKGROUND_FILL )
      {
      }

      // ONLY FILL WITH BACKGROUND COLOUR (transparent when not in fill mode)
      Graphics2D g2D = (Graphics2D)g;
      Composite iniComposite = g2D.getComposite();
      // Src replaces the destination pixels instead of blending with them, so in no-fill mode the
      // fully transparent colour actually clears the clip area to transparent rather than leaving
      // it unchanged.
      g2D.setComposite( AlphaComposite.Src);
      Color inColor = g2D.getColor();
      Rectangle clipArea = g2D.getClipBounds();
      g2D.setColor( backgroundMode == BACKGROUND_FILL ? getBackground(): new Color( 0, 0, 0, 0));

      Log.debug(ENTNAME, "Executing Hscene.paint(), x=" + clipArea.x + ", y=" +
              clipArea.y + ", w=" + clipArea.width + ", h=" + clipArea.height +
              ", bgColor=" + getBackground());

      g2D.fillRect( clipArea.x, clipArea.y, clipArea.width, clipArea.height);

      // Colour and composite are restored before the children paint, so they draw with the
      // caller's state and not with Src.
      g2D.setColor( inColor );
      g2D.setComposite( iniComposite);

      // let AWT do the rest
      super.paint(g);
   }


   /**
    * Method getBackgroundMode
    *
    *
    * @return the Background mode
    *
    */
   public int getBackgroundMode()
   {
      return backgroundMode;
   }

   public void setBackgroundMode(int mode)
   {
      // An unsupported mode throws before anything changes and before any repaint.
      if ( mode == NO_BACKGROUND_FILL ||
            mode == BACKGROUND_FILL ) {
         backgroundMode = mode;
      }
      else
      {
         throw new IllegalArgumentException( "Unsupported mode :" + mode );
      }

      repaint();
   }

   /**
    * Sets the background image of this scene.
    * The image is only stored; painting of the scene is not affected
    * by this method.
    *
    * @param image the background image which may be null.
    */
   public void setBackgroundImage(Image image)
   {
      backgroundImage = image;
   }

   /**
    * Retrieves the background image displayed on this scene.  A null value
    * indicates that none is set.
    *
    * @return the background image.
    **/
   public Image getBackgroundImage()
   {
      return backgroundImage;
   }

   // only the immediate render mode (0) is supported
   public boolean setRenderMode (int mode)
   {
      // Only mode 0 is accepted; every other value returns false and changes nothing.
      if ( mode == 0)
      {
         return true;
      }
      return false;
   }
   public int getRenderMode()
   {
      return 0;
   }

   public boolean isDoubleBuffered()
   {
      // this is a double buffered system
      return true;
   }

   public boolean isOpaque()
   {
      // if background mode is not fill then
      // this cannot be opaque
      boolean res = false;

      // Opaque only when filling with a background colour of full alpha. A null background or
      // no-fill mode is never opaque.
      if( backgroundMode == BACKGROUND_FILL )
      {
         Color iniColor = getBackground();
         res = iniColor != null && iniColor.getAlpha() == 255 ? true: false;
      }

      return res;
   }

   /**
    * Adds component <code>add</code> to this container at the index of
    * the component <code>sibling</code>.  If
    * <code>add</code> is already a component of this container it is repositioned.
    * If <code>add</code> or <code>sibling</code> is <code>null</code>, or
    * <code>sibling</code> is not a component of this <code>Container</code>,
    * returns <code>null</code>.
    * If <code>sibling</code> is <code>add</code>, returns <code>add</code>.
    * @param add Component to add.
    * @param sibling Component in this container.
    * @return the component that was added when successful, otherwise <code>null</code>.
    */
   public Component addBefore(Component add, Component sibling)
   {
      Component res = null;

      if ( sibling != null && add != null )
      {
         // The index lookup and the insert or move run under the tree lock, so the child list
         // cannot change between them.
         synchronized (getTreeLock())
         {
            // A sibling that is not a direct child returns null even when add is valid. add is
            // looked up only after this check.
            int siblingIndex = getComponentIndex( sibling );

            if ( siblingIndex == -1 )
            {
               return null;
            }

            if ( sibling == add )
            {
               return sibling;
            }

            int addIndex = getComponentIndex( add );

            if ( addIndex == -1 ) // add component not part of container
            {
               add( add, siblingIndex );
            }
            else // component is in container
            {
               // move to new position
               moveComponent( addIndex, siblingIndex );
            }

            res = add;
         }

      }

      return res;
   }

   /**
    * Adds component <code>add</code> to this container directly after the
    * component <code>sibling</code>.  If
    * <code>add</code> is already a component of this container it is repositioned.
    * If <code>add</code> or <code>sibling</code> is <code>null</code>, or
    * <code>sibling</code> is not a component of this <code>Container</code>,
    * returns <code>null</code>.
    * If <code>sibling</code> is <code>add</code>, returns <code>add</code>.
    * @param add Component to add.
    * @param sibling A component in the tree.
    * @return the component that was added when successful, otherwise <code>null</code>.
    */
   public Component addAfter(Component add, Component sibling)
   {
      Component res = null;

      if ( sibling != null && add != null )
      {
         synchronized (getTreeLock())
         {
            int siblingIndex = getComponentIndex( sibling );

            if ( siblingIndex == -1 )
            {
               return null;
            }

            if ( sibling == add )
            {
               return sibling;
            }

            int addIndex = getComponentIndex( add );

            // When the sibling is the last child there is no index after it, so the component is
            // appended with -1 instead.
            if ( addIndex == -1 ) // add component not part of container
            {
               // insert after sibling
               if ( siblingIndex == this.getComponentCount() - 1 )
               {
                  add( add, -1); // add at the end
               }
               else
               {
                  add( add, siblingIndex + 1);
               }
            }
            else // component is in container
            {
               // move to new position
               if ( siblingIndex == this.getComponentCount() - 1)
               {
                  moveComponent( addIndex, -1 );
               }
               else
               {
                  moveComponent( addIndex, siblingIndex + 1 );
               }
            }

            res = add;
         }
      }

      return res;
   }

   /**
    * Moves a component already in the tree to the front.  Pops an existing component to
    * frontmost position within the scene.
    * @param pop The component to pop.
    * @return <code>false</code> if <code>pop</code> had an invalid argument
    * or could not be performed - e.g. <code>pop</code> is null; not in the tree.
    */
   public boolean popToFront(Component pop)
   {
      if ( pop == null ) return false;

      synchronized ( getTreeLock() )
      {
         int index = getComponentIndex( pop );

         if ( index == -1 ) // not part of tree
         {
            return false;
         }

         // check if at front already
         if ( index == 0 ) return true;

         moveComponent( index, 0 );
      }

      return true;
   }

   /**
    * Moves a component already in the tree to the back.  Pushes an existing component to backmost position
    * within the scene.
    * @param push The component to push.
    * @return <code>false</code> if <code>push</code> had an invalid
    * argument or could not be performed.
    */
   public boolean pushToBack(Component push)
   {
      if ( push == null ) return false;

      synchronized ( getTreeLock() )
      {
         int index = getComponentIndex( push );

         if ( index == -1 ) // not part of tree
         {
            return false;
         }

         // -1 appends, which is the backmost position.
         moveComponent( index, -1 );
      }

      return true;
   }

   /**
    * Moves a component already in the tree one in front within the scene.
    * @param pop The component to pop.
    * @return <code>false</code> if <code>pop</code> had an invalid argument
    * or could not be performed - e.g. <code>pop</code> is null.
    */
   public boolean pop(Component pop)
   {
      if ( pop == null ) return false;

      synchronized (getTreeLock())
      {
         int index = getComponentIndex( pop );

         if ( index == -1 ) // not part of tree
         {
            return false;
         }

         if (index == 0) // already at front
         {
            return true;
         }
         // move to new position
         moveComponent( index, index - 1 );
      }

      return true;
   }

   /**
    * Moves a component already in the tree one behind within the scene.
    * @param push The component to push.
    * @return <code>false</code> if <code>push</code> had an invalid argument
    * or could not be performed.
    */
   public boolean push(Component push)
   {
      if ( push == null ) return false;

      synchronized (getTreeLock())
      {
         int index = getComponentIndex( push );

         if ( index == -1 ) // not part of tree
         {
            return false;
         }

         if (getComponentCount() == index - 1)
         {
            return true;
         }

         if ( getComponentCount() == index + 2)
         {
            moveComponent( index, -1 );
         }
         else
         {
            moveComponent( index, index + 2 );
         }
      }

      return true;
   }

   /**
    * Moves a component already in the tree in front of another component
    * already in the tree, within the scene.
    * @param pop The component to pop.
    * @param popBehind A component in the tree.
    * @return <code>false</code> if <code>pop</code> had an invalid argument
    * or could not be performed.
    */
   public boolean popInFrontOf(Component pop, Component popBehind)
   {
      if ( pop == null || popBehind == null ) return false;

      synchronized (getTreeLock() )
      {
         int index = getComponentIndex( pop );
         int popBehindIndex = getComponentIndex( popBehind );

         if ( index == -1 || popBehindIndex == -1 ) // not part of tree
         {
            return false;
         }

         // A component compared with itself needs no move but still counts as success.
         if (pop.equals(popBehind))
         {
            // popping in front of self
            // no move necessary
            return true;
         }

         // move the component in front of pop behind component
         moveComponent( index, popBehindIndex );
      }

      return true;
   }

   /**
    * Moves a component already in the tree behind another component
    * already in the tree, within the scene.
    * @param push The component to push.
    * @param pushInFrontOf A component in the tree.
    * @return <code>false</code> if <code>push</code> had an invalid argument
    * or could not be performed.
    */
   public boolean pushBehind(Component push, Component pushInFrontOf)
   {
      if ( push == null || pushInFrontOf == null ) return false;

      synchronized (getTreeLock())
      {
         int index = getComponentIndex( push );
         int pushBehindIndex = getComponentIndex( pushInFrontOf );

         if ( index == -1 || pushBehindIndex == -1 ) // not part of tree
         {
            return false;
         }

         if ( push.equals(pushInFrontOf))
         {
            // pushing behind self
            // no move necessary
            return true;
         }

         // move the component behind pushInFrontOf
         if ( this.getComponentCount() == pushBehindIndex + 1 )
         {
            moveComponent(index, -1);
         }
         else
         {
            moveComponent(index, pushBehindIndex + 1);
         }
      }

      return true;
   }

   /**
    * Adds the specified <code>WindowListener</code> to receive window events from
    * this <code>HScene</code>. If <code>listener</code> is <code>null</code>,
    * no exception is thrown and no action is performed.
    *
    * @param listener The <code>WindowListener</code> to be added.
    */
   public void addWindowListener(WindowListener listener)
   {
      // Null listeners are ignored, so the multicaster never holds a null entry.
      if ( listener != null )
         windowListener = HEventMulticaster.add(windowListener, listener);
   }

   /**
    * Removes the specified <code>WindowListener</code> so that it no longer receives
    * window events from this <code>HScene</code>. If <code>listener</code> is
    * <code>null</code>, no exception is thrown and no action is performed.
    *
    * @param listener The <code>WindowListener</code> to be removed.
    */
   public void removeWindowListener(WindowListener listener)
   {
      if ( listener != null )
         windowListener = HEventMulticaster.remove(windowListener, listener);
   }

   /**
    * Informs <code>windowListener</code> of a <code>WindowEvent</code>.
    *
    * @param windowEvent The <code>WindowEvent</code> to be informed of.
    */
   protected void processWindowEvent(WindowEvent windowEvent)
   {
      // if window listener exists
      if ( windowListener != null )
      {
         // Events with other IDs are not passed to the listener.
         switch( windowEvent.getID() ) {
            case WindowEvent.WINDOW_OPENED:
               windowListener.windowOpened(windowEvent); break;
            case WindowEvent.WINDOW_CLOSING:
               windowListener.windowClosing(windowEvent); break;
            case WindowEvent.WINDOW_CLOSED:
               windowListener.windowClosed(windowEvent); break;
            case WindowEvent.WINDOW_ICONIFIED:
               windowListener.windowIconified(windowEvent); break;
            case WindowEvent.WINDOW_DEICONIFIED:
               windowListener.windowDeiconified(windowEvent); break;
            case WindowEvent.WINDOW_ACTIVATED:
               windowListener.windowActivated(windowEvent); break;
            case WindowEvent.WINDOW_DEACTIVATED:
               windowListener.windowDeactivated(windowEvent);
               break;
         }
      }
   }

   /**
    * Gets the <code>Component</code>, which will get the events directed to
    * this <code>HScene</code>.
    *
    * @return The <code>Component</code> which will get events.
    */
   public Component getFocusOwner()
   {
      return getFocussedComponent(this);
   }

   // find the focussed component
   private Component getFocussedComponent(Component comp)
   {
      if ( comp.hasFocus() )
      {
         return comp; // return focussed component
      }

      synchronized ( getTreeLock() )
      {
         if ( comp instanceof Container )
         {
            // must check children components
            Component comps[] = ((Container)comp).getComponents();
            Component res;
            for (int i = 0; i < comps.length; i++) {
               res = getFocussedComponent(comps[i]);

               if ( res != null )
               {
                  return res;
               }
            }

            return null;
         }
      }

      return null;
   }

   /**
    * Explicitly displays this scene.  Use <code>HSceneFactory</code>
    * to dispose of an <code>HScene</code>.
    *
    * @see HSceneFactory#dispose(HScene scene)
    */
   public void show()
   {
      // Component.setVisible(true) calls show() again on desktop AWT, so the scene is shown
      // through Component.show() itself.
      super.show();
   }

   /**
    * Deletes the resources held by the scene.  This scene cannot be used after
    * it has been disposed.  The disposal is delegated to the
    * HSceneFactory.
    *
    * @see HSceneFactory#dispose(HScene scene)
    */
   public void dispose() {
      // Delegates to the factory only while disposed is false, so repeated calls after the flag is
      // set do nothing.
      if ( !disposed )
      {
         HSceneFactory.getInstance().dispose( this );
      }
   }

   /**
    * Associated <code>HActionable</code> component to <code>key</code> code.
    * The component <code>comp</code> must be within this scenes hierarchy,
    * i.e. exist as part of the component tree.
    * If <code>comp</code> is not part of the tree then nothing is done.
    *
    * Returns <code>true</code> if a addition operation is successful.
    *
    * @param key Keycode of the shortcut.
    * @param comp The <code>HActionable</code> component to add.
    * @return true if the shortcut was added;false otherwise.
    */
   public boolean addShortcut( int key, HActionable comp )
   {
      // A shortcut must be an HActionable that is also a Component inside this scene. isAncestorOf
      // is true only for descendants, so the scene itself is rejected.
      if ( !( comp instanceof Component ) )
      {
         return false;
      }

      // Check that comp is within the scene's hierarchey.
      // If it is not then do nothing.
      if ( !isAncestorOf( (Component)comp ) )
         return false;

      Integer keyCode = new Integer(key);

      // check if the key exists
      if ( shortcuts.containsKey( keyCode ) )
      {
         // remove the key
         shortcuts.remove( keyCode );
      }

      // check if the component exists
      if ( shortcuts.containsValue( comp ) )
      {
         // this is allowed, but remove
         // the keys with comps that match
         for (Iterator i = shortcuts.keySet().iterator(); i.hasNext();) {
            Integer test = (Integer) i.next();
            HActionable acts = (HActionable)shortcuts.get( test );
            if ( acts.equals( comp ) )
            {
               // Removal goes through the iterator, because removing through the map while
               // iterating its key set would break the iteration.
               i.remove();
            }
         }
      }

      shortcuts.put( new Integer(key), comp );

      return true;
   }

   /**
    * Removes the association of the specified keycode to an <code>HActionable</code>
    * component.
    * @param key Keycode of the shortcut to remove.
    */
   public void removeShortcut( int key )
   {
      Integer keyCode = new Integer(key);

      if ( shortcuts.containsKey( keyCode ) )
      {
         // remove the key if present
         shortcuts.remove( keyCode );
      }
   }

   /**
    * Gets the component associated with the given keycode.
    * @param key Keycode
    * @return <code>HActionable</code> component associated to <code>key</code> if
    * present; <code>null</code> otherwise.
    */
   public HActionable getShortcutComponent( int key )
   {
      Integer keyCode = new Integer(key);
      return (HActionable)shortcuts.get( keyCode );
   }

   /**
    * Enables or disables shortcuts.  Note that shortcuts are enabled by default.
    * @param val <code>true</code> to enable; <code>false</code> to disable.
    */
   public void enableShortcuts( boolean val )
   {
      enableShortcuts = val;
   }

   /**
    * Gets enabled status of component shortcuts.
    * @return <code>true</code> if they are enabled; <code>false</code> otherwise.
    */
   public boolean isEnableShortcuts()
   {
      return enableShortcuts;
   }

   /**
    * Gets the <code>keycode</code> shortcut associated with the
    * component argument.
    * @param comp The sought <code>HActionable</code> component.
    * @return The keycode for success or 0 otherwise.
    */
   public int getShortcutKeycode( HActionable comp )
   {
      // Returns 0 when comp is null or has no shortcut.
      if ( comp == null )
         return 0;

      for (Iterator i = shortcuts.keySet().iterator(); i.hasNext();) {
         Integer test = (Integer) i.next();
         HActionable acts = (HActionable)shortcuts.get( test );
         if ( acts.equals( comp ) )
         {
            return (test).intValue();
         }
      }

      return 0;
   }

   /**
    * Gets all the keycode shortcuts associated with the HScene.
    * @return Returns an array of keycodes.
    */
   public int[] getAllShortcutKeycodes()
   {
      // Keycodes come out in the map's iteration order, which is unspecified.
      Set key_set = shortcuts.keySet();
      int key_array[] = new int[key_set.size()];

      Iterator i = key_set.iterator();
      for (int index = 0; i.hasNext() && index < key_set.size(); index++) {
          Integer integer = (Integer) i.next();
          key_array[index] = integer.intValue();
      }

      return key_array;
   }

   /**
    * Gets an <code>HScreenRectangle</code>, which represents
    * the same dimensions as the rectangle, but in a
    * device-independent unit.
    * @param bounds The rectangle in pixel coordinates.
    * @return An <code>HScreenRectangle</code> rectangle.
    */
   public HScreenRectangle getPixelCoordinatesHScreenRectangle( Rectangle bounds )
   {
      if ( bounds == null )
         return null;

      // getSize returns a new Dimension, so forcing a zero side to 1 below only changes the
      // divisor and never resizes the scene.
      Dimension dim = this.getSize();

      // The values are copied, so the caller's bounds stay as they are. Example: a 1920x1080
      // scene and bounds (960, 540, 480, 270) give (0.5, 0.5, 0.25, 0.25).
      int x = bounds.x;
      int y = bounds.y;
      int w = bounds.width;
      int h = bounds.height;

      // check for boundry conditions
      if ( dim.width == 0 )
      {
         // With a zero-width scene, x and width come out as 0.
         x = 0;
         w = 0;

         dim.width = 1; // to avoid divide by zero
      }

      if ( dim.height == 0 )
      {
         y = 0;
         h = 0;

         dim.height = 1;
      }

      return new HScreenRectangle( (float)x / (float)dim.width, (float)y / (float)dim.height,
                                   (float)w / (float)dim.width, (float)h /(float)dim.height );

   }


   /** Suggest HSceneTemplate for present value of this Component.
    * @return the suggested HSceneTemplate for this Component
    */
   public HSceneTemplate getSceneTemplate()
   {
      HSceneTemplate hst = new HSceneTemplate();

      Dimension sceneDim = getSize();
      Point location = getLocation();

      // The pixel preferences 1 and 2 are always set. The screen-relative ones are set only when a
      // default screen and device exist. Example: a 960x540 scene at (480, 270) on 1920x1080 gives
      // dimension (0.5, 0.5) and location (0.25, 0.25).
      HScreen defHS = HScreen.getDefaultHScreen();
      if ( defHS != null ) {
         HGraphicsDevice defHD = defHS.getDefaultHGraphicsDevice();
         if ( defHD != null ) {
            HGraphicsConfiguration conf = defHD.getCurrentConfiguration();
            Dimension res = null;
            // preference 0: graphics configuration, priority 1: required
            hst.setPreference( HSceneTemplate.GRAPHICS_CONFIGURATION,
            conf, HSceneTemplate.REQUIRED );
            res = conf.getPixelResolution();
            // preference 4: screen dimension, 8: screen location
            hst.setPreference( HSceneTemplate.SCENE_SCREEN_DIMENSION,
            new HScreenDimension( (float)sceneDim.width / res.width,
            (float)sceneDim.height / res.height),
            HSceneTemplate.REQUIRED );
            hst.setPreference( HSceneTemplate.SCENE_SCREEN_LOCATION,
            new HScreenPoint( (float)location.x / res.width,
            (float)location.y / res.height ),
            HSceneTemplate.REQUIRED );
         }
      }
      // fill in HScene specific fields: 1 pixel dimension, 2 pixel location
      hst.setPreference (HSceneTemplate.SCENE_PIXEL_DIMENSION, sceneDim,
      HSceneTemplate.REQUIRED);
      hst.setPreference (HSceneTemplate.SCENE_PIXEL_LOCATION, location,
      HSceneTemplate.REQUIRED);
      return hst;
   }

   /**
    * Sets this HScene to be active or inactive by changing whether
    * it can take the focus.
    *
    * @param b
    *           true to set this HScene to be active, false to set it to be inactive.
    */
   public void setActive(boolean b)
   {
      // Only focusability changes; losing active state does not move the current focus.
      if ( !b ) {
         if ( hasFocus() ) {
         }
      }
      setFocusable( b );
   }

   /**
    * Sets this scene to handle the specified group of events.
    * By default, the scene is registered for the keys supported
    * on this platform.
    *
    * @param g
    *           The group of keycodes that this scene is interested in.
    */
   public void setKeyEvents(HEventGroup g)
   {
      keycodes = g;
   }

   /**
    * Retrieves the group of events that the scene is set to handle.
    *
    * @return HEventGroup The group of events the scene is interested in.
    */
   public HEventGroup getKeyEvents()
   {
      return keycodes;
   }

   /**
    * Compares by identity against direct children only and returns -1 for null or for a component
    * that is not a child.
    */
   private int getComponentIndex( Component age )
   {
      if ( age == null ) return -1;

      Component ret[] = getComponents();

      for (int i = ret.length - 1; i >= 0; i--) {
         if ( ret[i] == age )
            return i;
      }

      return -1;
   }

   // move a child component, of this container to another index
   private void moveComponent( int src, int dest)
   {
      if ( src >= 0 && dest >= -1 )
      {
         // valid range
         // is an index
         if ( src < this.getComponentCount() &&
               dest < this.getComponentCount() )
         {
            // A src directly before dest is already in place, since removing and re-inserting it
            // would yield the same order.
            if ( src == dest - 1) return; // no move necessary

            Component age = this.getComponent(src); // get child

            if ( age == null ) return ; // nothing to move

            if ( dest == -1 )
            {
               // remove the component
               // then append it at the end
               this.remove(src);
               this.add(age, -1);
            }
            else if ( src < dest - 1 ) // after removal the destination index is off by one
            {
               this.remove(src);
               this.add(age, dest - 1);
            }
            else
            {
               this.remove(src);
               this.add(age, dest);
            }
         }
      }
   }


   /**
    * This method updates the HGraphicsDevice that this HScene will be displayed
    * on.  If the scene template argument contains an HGraphicsConfiguration
    * different from the default HGraphicsConfiguration of the corresponding HScreen,
    * the HScreen default graphics device will be reserved using a
    * ResourceClient that accepts all release requests.
    *
    * @param template scene template that asks to change HGraphicsDevice
    * @return the corrected scene template, if mode changes where not possible the resulting scene could be different to the scene template argument. If the update was not successful then return null.
    */
static HSceneTemplate updateGraphicsDevice( HSceneTemplate template )
  {
    // Returns null when no best template exists or when the configuration change is refused;
    // otherwise it returns the matched template.
    HSceneTemplate result = null;
    HSceneTemplate matchTemplate = HSceneFactory.getInstance().getBestSceneTemplate( template );
    if ( null != matchTemplate )
    {
      // matchTemplate is based on template with missing information filled and
      // updated with respect to capabilities of the
      // new HGraphicsConfiguration, so a closest match could be done
      result = matchTemplate;
      // preference 0: graphics configuration
      HGraphicsConfiguration newDevice = (HGraphicsConfiguration)matchTemplate.getPreferenceObject( HSceneTemplate.GRAPHICS_CONFIGURATION );
      HScreen defaultScreen = HScreen.getDefaultHScreen();
      if ( null != defaultScreen )
      {
        HGraphicsDevice defGDevice = defaultScreen.getDefaultHGraphicsDevice();
        if ( null != defGDevice )
        {
          HGraphicsConfiguration oldDevice = defGDevice.getCurrentConfiguration();
          // Only reconfigures when the matched configuration is a different object from the
          // current one.
          if ( newDevice != null && oldDevice != null && newDevice != oldDevice )
          {
            // This client agrees to every release request, so another holder can take the device
            // back at any time.
            ResourceClient client = new ResourceClient()
            {
               public void release( ResourceProxy proxy ) {}
               public boolean requestRelease( ResourceProxy proxy, Object requestData )
               {
                  return true;
               }
               public void notifyRelease( ResourceProxy proxy ) {}
            };

            // The device is reserved around the configuration change and released after it,
            // whether the change succeeded or threw one of the two caught exceptions.
            defGDevice.reserveDevice( client );
            try
            {
               defGDevice.setGraphicsConfiguration( newDevice );
            }
            catch ( HConfigurationException hce )
            {
               result = null;
            }
            catch ( HPermissionDeniedException hpdexc )
            {
               result = null;
            }
            defGDevice.releaseDevice(); // release the device after set
            // graphic configuration.
          }
        }
      }
    }
    return result;
  }


   /** Attempts to change the size and position of this HScene to the
    * dimensions and location fields of the best matching HSceneTemplate
    * for the argument.  Location and size are only set when they
    * could be determined.  G.c will not be changed.
    *
    * @param hsceneTemplate the HSceneTemplate that represents
    * preferences and specifications that this method is to satisfy.
    */

   void resizeSceneTemplate(HSceneTemplate hsceneTemplate)
   {
      HSceneTemplate bestTemplate = HSceneFactory.getInstance().getBestSceneTemplate(hsceneTemplate);
      if ( null != bestTemplate )
      {
         Rectangle bestFit = getTemplateRectangle(bestTemplate);
         // The -1 sentinels from getTemplateRectangle fail these tests, so an undetermined
         // location or size leaves the current one unchanged. A determined but negative location
         // is skipped the same way.
         if ( bestFit.x >= 0 && bestFit.y >= 0 )
         {
            setLocation(bestFit.x, bestFit.y);
         }
         if ( bestFit.width >= 0 && bestFit.height >= 0 )
         {
            this.setSize(bestFit.width, bestFit.height);
         }
      }

   }

   /**
    * Rectangle values of -1 mean "not determined"; resizeSceneTemplate skips location or size when
    * they stay negative. Screen-relative preferences (8, 4) win over pixel preferences (2, 1) when
    * both are present.
    */
   static Rectangle getTemplateRectangle( HSceneTemplate st )
   {
      Rectangle result = new Rectangle(-1, -1, -1, -1);
      if ( null != st )
      {
         // preferences: 8 screen location, 4 screen dimension, 2 pixel location, 1 pixel dimension
         HScreenPoint screenLocation = (HScreenPoint)st.getPreferenceObject( HSceneTemplate.SCENE_SCREEN_LOCATION );
         HScreenDimension screenSize = (HScreenDimension)st.getPreferenceObject( HSceneTemplate.SCENE_SCREEN_DIMENSION );
         Point location = (Point)st.getPreferenceObject( HSceneTemplate.SCENE_PIXEL_LOCATION );
         Dimension size = (Dimension)st.getPreferenceObject( HSceneTemplate.SCENE_PIXEL_DIMENSION );

         HGraphicsDevice defGDevice = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
         if ( null != defGDevice )
         {
            Dimension res = defGDevice.getCurrentConfiguration().getPixelResolution();

            Log.debug(ENTNAME,"resizeSceneTemplate(): res.width=" + res.width + ", " +
            "res.height=" + res.height );

            if ( null != screenLocation )
            {
               // Screen-relative coordinates scale by the current pixel resolution. Example: x
               // 0.25 on a 1920-wide configuration gives 480.
               float pos_x = screenLocation.x * res.width;
               float pos_y = screenLocation.y * res.height;

               // The range test runs before the int cast. A NaN fails every comparison, so it is
               // also logged and left at -1.
               if ( !( pos_x >= Integer.MIN_VALUE
                     && pos_x <= Integer.MAX_VALUE
                     && pos_y >= Integer.MIN_VALUE
                     && pos_y <= Integer.MAX_VALUE ) )
               {
                  Log.error(ENTNAME,"resizeSceneTemplate: " +
                  "width or height is out of integer bounds" );
               }
               else
               {
                  result.setLocation( (int)pos_x, (int)pos_y );
               }
            }
            else if ( null != location )
            {
               result.setLocation( location.x, location.y );
            }

            if ( null != screenSize )
            {
               float size_x = screenSize.width * res.width;
               float size_y = screenSize.height * res.height;

               if ( !( size_x >= Integer.MIN_VALUE
                     && size_x <= Integer.MAX_VALUE
                     && size_y >= Integer.MIN_VALUE
                     && size_y <= Integer.MAX_VALUE ) )
               {
                  Log.error(ENTNAME,"resizeSceneTemplate: " +
                  "width or height is out of integer bounds" );
               }
               else
               {
                  result.setSize( (int)size_x, (int)size_y );
               }
            }
            else if ( null != size )
            {
               result.setSize( size.width, size.height );
            }
         }
         else
         {
            Log.debug(ENTNAME,"resizeSceneTemplate(): defGDevice == null" );
         }
      }

      return result;
   }
}
