package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.lang.reflect.Proxy;
import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;
import javax.media.TransitionEvent;

import org.bluray.media.OverallGainControl;

/**
 * Implementation of the interactive audio gain control. This class notifies its
 * listeners of interactive audio gain and mute changes.
 *
 */
public class InteractiveAudioGainControlImpl 
    extends GainControlImpl implements ListenerAdapter, GainControl, InteractiveAudioGainChangeNativeEventListener, InteractiveMuteChangeNativeEventListener, GainChangeListener, ControllerListener
{
  private final Object listenerLock = new Object();
  private ListenerManager xletListenerManager;
  private ListenerManager nativeInteractiveAudioGainListenerManager = null;
  private ListenerManager  nativeInteractiveMuteListenerManager = null;
  private final String ENTNAME = getClass().getName();
  private final Object eventLock = new Object();
  private GainControl controllingProxy = null;
  private boolean iaGainChangedReceived = false;
  private final OverallGainControl overall;


  /**
   * Resets the native interactive gain to 0 dB and clears mute for this player, then mirrors both
   * locally. Native listeners are not registered here. That happens in setDB,
   * addGainChangeListener and controllerUpdate.
   */
  public InteractiveAudioGainControlImpl(Handler controller)
  {
    super(controller);
    // Set gain
    nativeSetInteractiveAudioGainDB( 0f, getPlayerId());
    setGainDbInstance( 0f );
    // Clear mute
    nativeSetInteractiveMute(false, getPlayerId());
    setMuteInstance(false);

    nativeInteractiveAudioGainListenerManager = InteractiveAudioGainChangeListenerManagerFactory.getInstance().getListenerManager();
    nativeInteractiveMuteListenerManager = InteractiveMuteChangeListenerManagerFactory.getInstance().getListenerManager();
    xletListenerManager = new CleanListenerManager(this);

    overall = (OverallGainControl) controller.getControl("org.bluray.media.OverallGainControl");
    if (overall != null)
    {
      try
      {
        ControlProxy p = (ControlProxy) Proxy.getInvocationHandler(overall);
        OverallGainControlImpl overallImpl = (OverallGainControlImpl) p.getControl();
        overallImpl.addInternalGainChangeListener(this);
        setdBMultiplier( overallImpl.getDB() );
        setMuteMultiplier( overallImpl.getMute() );
      }
      catch (ClassCastException e)
      {
        Log.error(ENTNAME, "could not get hold of correct instance of the overallgaincontrol");
      }
    }
    else
    {
      setdBMultiplier( 0.0f );
      setMuteMultiplier( false );
    }
    
    float[] thresholds = new float[2];
    // Only the minimum is used, as in the other gain controls. If native fails, the static minimum
    // is left as it was.
    if (nativeGetGainDBTreshold(thresholds) == 0)
    {
      setDBMinTreshold(thresholds[0]);
    }
    else
    {
      Log.error(ENTNAME, "Native failed to get primary gain threshold values");
    }
    
    // Transition events attach and detach the native listeners as the player becomes active or
    // inactive.
    controller.addInternalControllerListener(this);
  }


  /**
   * Sets the interactive audio gain to a new value.
   * <p>
   * Please refer to the API documentation of {@link javax.media.GainControl#setDB(float)} for a
   * more detailed description of this method.
   * </p>
   * @param gainDb new gain value
   * @return currently set gain value
   * @see javax.media.GainControl#setDB(float)
   */
  public float setDB(float gainDb)
  {
    Log.debug(ENTNAME,"InteractiveAudioGainControlImpl.setDB(): entering, gainDB=" + gainDb);
    if (!isPlayerActive())
    {
      Log.debug(ENTNAME,"InteractiveAudioGainControlImpl.setDB(): player is not active");
      return getDB();
    }
    // From here on gainDb includes the offset. It is the value checked against 0 dB, sent to
    // native, and matched in the wait loop. Example: -6 with offset -3 gives -9.
    gainDb += getdBMultiplier();
    if(gainDb > getDBMaxTreshold())
    {
      Log.debug(ENTNAME,"InteractiveAudioGainControlImpl.setDB(): gain > 0");
      // setDB shall not raise an exception.
      return getDB();
    }
    // This registers before the native call so the confirming event can reach
    // interactiveAudioGainChange. Without it, the wait below would run to its timeout.
    nativeInteractiveAudioGainListenerManager.addListener(this);
    
    synchronized (eventLock)
    {
      long eventWait = getGainChangedEventWaitTime();
      // interactiveAudioGainChange sets this under eventLock. Once set, the loop re-checks the gain
      // without waiting; a gain that does not match clears it to wait for a further event.
      iaGainChangedReceived = false;
  
      int result = nativeSetInteractiveAudioGainDB(gainDb, getPlayerId());
      if (result != 0)
      {
        return getDB();
      }
  
      // Keeps level in step with the gain actually sent. For example, -9 dB gives about 0.355.
      if(transformLevelToDb(level) != gainDb)
        level = transformDbToLevel(gainDb);
      
      // Each round waits for what is left of the wait time since this point.
      long startTime = System.currentTimeMillis();
      while (eventWait > 0)
      {
        try
        {
          Log.debug(ENTNAME,"setDB(): waiting for gain change event");
          // If the native gain change DB event is already received, skip waiting for
          // it because the gainChange callback will be handled later than setDB call.
          if (!iaGainChangedReceived)
          {
            // wait releases eventLock, so the native callback can set the flag and call notifyAll.
            eventLock.wait(eventWait);
          }
        }
        catch (InterruptedException e)
        {
          // The wait ends; the caller's thread keeps its interrupt.
          Log.debug(getClass().toString(), e, "Thread waiting for GainChangedNativeEvent interrupted.");
          Thread.currentThread().interrupt();
          break;
        }
        
        // The stored gain excludes the offset, so the offset is added back before comparing with
        // gainDb.
        float delta = Math.abs(getDB() + getdBMultiplier() - gainDb);
        // Compare the difference value with the level granularity 1e-3f.
        if (delta < 1e-3f)
        {
          // Exit the wait loop, we got the callback and the value is same.
          eventWait = 0;
        }
        else
        {
          // Wait on for what is left of the timeout since the start.
          iaGainChangedReceived = false;
          eventWait = getGainChangedEventWaitTime() - (System.currentTimeMillis() - startTime);
        }
      }
    }
    
    Log.info(ENTNAME, "InteractiveAudioGainControlImpl.setDB(): Interactive audio gain set to "
        + getDB() + "dB, for player with id = " + getPlayerId());
   
    return getDB();
  }


  /**
   * This method adds a listener to gain change events.
   * <p>
   * Please refer to the API documentation of {@link javax.media.GainControl#addGainChangeListener(javax.media.GainChangeListener)} for a
   * more detailed description of this method.
   * </p>
   * @param gainChangeListener listener to add
   * @see javax.media.GainControl#addGainChangeListener(javax.media.GainChangeListener)
   */
  public void addGainChangeListener(GainChangeListener gainChangeListener)
  {
    synchronized (listenerLock)
    {
      xletListenerManager.addListener(gainChangeListener);
      nativeInteractiveAudioGainListenerManager.addListener(this);
      nativeInteractiveMuteListenerManager.addListener(this);
    }
  }


  /**
   * This method removes a listener to gain change events.
   * <p>
   * Please refer to the API documentation of {@link javax.media.GainControl#removeGainChangeListener(javax.media.GainChangeListener)} for a
   * more detailed description of this method.
   * </p>
   * @param gainChangeListener listener to remove
   * @see javax.media.GainControl#removeGainChangeListener(javax.media.GainChangeListener)
   */
  public void removeGainChangeListener(GainChangeListener gainChangeListener)
  {
    synchronized (listenerLock)
    {
      xletListenerManager.removeListener(gainChangeListener);
      if (xletListenerManager.hasListeners() == false)
      {
        nativeInteractiveAudioGainListenerManager.removeListener(this);
        nativeInteractiveMuteListenerManager.removeListener(this);
      }
    }
  }


  /**
   * This method sets or clears the mute status.
   * <p>
   * Please refer to the API documentation of {@link javax.media.GainControl#setMute(boolean)} for a
   * more detailed description of this method.
   * </p>
   * @param set true if mute is to be set, false if mute is to be cleared
   * @see javax.media.GainControl#setMute(boolean)
   */
  public void setMute(boolean set)
  {
    Log.debug(ENTNAME,"InteractiveAudioGainControlImpl.setMute(): entering, mute=" + set);
    
    if (!isPlayerActive())
    {
      return;
    }
    boolean currentMute = getMute();
    if(currentMute == set)
      return;
    setMuteInstance(set);
    nativeSetInteractiveMute(set, getPlayerId());
    Log.info(ENTNAME, "InteractiveAudioGainControlImpl.setMute(): Interactive audio mute set to " + set + ", for player with id = " + getPlayerId());
  }


  /**
   * This method transmits a GainChangeEvent event to a listener.
   *
   * @param listener listener to which the event is transmitted
   * @param ev event to transmit to the listener
   */
  public void transmitEvent(EventListener listener, EventObject ev)
  {
    super.transmitEvent(listener, ev);
  }



  /**
   * This method is called upon a processed event.
   * <p>
   * Please refer to the API documentation of {@link javax.media.GainChangeListener#gainChange(javax.media.GainChangeEvent)} for a
   * more detailed description of this method.
   * </p>
   * @param evt event to process
   * @see javax.media.GainChangeListener#gainChange(javax.media.GainChangeEvent)
   */
  public void gainChange(GainChangeEvent evt)
  {
    // Only events from the overall gain control are handled.
    if(evt.getSourceGainControl() instanceof Proxy)
    {
      ControlProxy p = (ControlProxy)Proxy.getInvocationHandler(evt.getSourceGainControl());
      if(! (p.getControl() instanceof OverallGainControl) )
        return;
    }
    else if(! (evt.getSourceGainControl() instanceof OverallGainControlImpl) )
    {
      return;
    }
    
    float db = getDB();
    float level = transformDbToLevel(db);
    Log.debug(ENTNAME, "gainChange(): dB:" + db + "; level:" + level + "; is " + (evt.getMute()?"":"not ") + "muted");
    // The overall control's mute state is copied onto the interactive mute.
    setMute( evt.getMute() );
    float lastDeltaDb = getDB();
    
    // Re-sending the stored gain makes setDB apply whatever offset is now in force.
    setDB( lastDeltaDb );
    
  }


  /**
   * This method is called upon a native interactive audio gain change.
   *
   * @param gainChangeEvent event to process
   * @see com.philips.bluray.media.controls.InteractiveAudioGainChangeNativeEventListener#interactiveAudioGainChange(com.philips.bluray.media.controls.InteractiveAudioGainChangeNativeEvent)
   */
  public void interactiveAudioGainChange(InteractiveAudioGainChangeNativeEvent gainChangeEvent)
  {
    // The native managers are shared, so events for other players are ignored.
    if (gainChangeEvent.getPlayerID() != getPlayerId())
    {
      return;
    }
    
    // Native sends the absolute gain. The offset is removed before storing: -9 with offset -3
    // stores -6.
    setGainDbInstance( gainChangeEvent.getDb() - getdBMultiplier() );
    level = transformDbToLevel( gainChangeEvent.getDb() );
    Log.debug(ENTNAME, "InteractiveAudioGainChangeNativeEvent received, event=" + gainChangeEvent);
    
    // The controlling proxy is looked up on first use.
    if (controllingProxy == null)
    {
      // Gain events are sent with the handler's GainControl as their source. Mute events below use
      // this instance instead.
      controllingProxy = (GainControl) getController().getControl("javax.media.GainControl");
    }

    // The gain is stored before this block, so a woken setDB sees the new value.
    synchronized (eventLock)
    {
      iaGainChangedReceived = true;
      eventLock.notifyAll();
    }

    float db = getDB();
    float level = getLevel();
    Log.debug(ENTNAME, "interactiveAudioGainChange(): dB:" + db + "; level:" + level + "; is " + (getMute()?"":"not ") + "muted");
    xletListenerManager.dispatchEvent(new GainChangeEvent(controllingProxy, getMute(), getDB(), getLevel()));

  }


  /**
   * This method is called upon a native interactive mute change.
   *
   * @param muteChangeEvent event to process
   * @see com.philips.bluray.media.controls.InteractiveMuteChangeNativeEventListener#interactiveMuteChange(com.philips.bluray.media.controls.InteractiveMuteChangeNativeEvent)
   */
  public void interactiveMuteChange(InteractiveMuteChangeNativeEvent muteChangeEvent)
  {
	// Events for other players are ignored.
	if (muteChangeEvent.getPlayerID() != getPlayerId())
	{
      return;
    }
  	
	setMuteInstance(muteChangeEvent.getMute());
  	
	float db = getDB();
    float level = getLevel();
    Log.debug(ENTNAME, "interactiveMuteChange(): dB:" + db + "; level:" + level + "; is " + (getMute()?"":"not ") + "muted");
    xletListenerManager.dispatchEvent(new GainChangeEvent(this, getMute(), getDB(), getLevel() ));
  }

  

  /**
   * This method is called upon a processed ControllerEvent.
   * <p>
   * Please refer to the API documentation of {@link javax.media.ControllerListener#controllerUpdate(ControllerEvent)} for a
   * more detailed description of this method.
   * </p>
   * @param event event to process
   * @see javax.media.ControllerListener#controllerUpdate(ControllerEvent)
   */
  public void controllerUpdate(ControllerEvent event)
  {
    // While the player is active, this instance is added to the shared managers, whatever other
    // players' listeners they hold.
    if (event instanceof TransitionEvent)
    {
      synchronized (listenerLock)
      {
        if (isPlayerActive())
        {
          nativeInteractiveAudioGainListenerManager.addListener(this);
          nativeInteractiveMuteListenerManager.addListener(this);
        }
        else
        {
          if(nativeInteractiveAudioGainListenerManager.hasListeners())
          {
            nativeInteractiveAudioGainListenerManager.removeListener(this);
          }
          if(nativeInteractiveMuteListenerManager.hasListeners())
          {
            nativeInteractiveMuteListenerManager.removeListener(this);
          }
        }
      }
    }
  }

  
  /**
   * Nulls the listener managers. Later calls that use them throw NullPointerException.
   */
  public void destroy()
  {
    synchronized (listenerLock)
    {
      getController().removeInternalControllerListener(this);
      xletListenerManager.removeListeners();
      xletListenerManager = null;
      nativeInteractiveAudioGainListenerManager.removeListener(this);
      nativeInteractiveAudioGainListenerManager = null;
      nativeInteractiveMuteListenerManager.removeListener(this);
      nativeInteractiveMuteListenerManager = null;
      if (overall != null)
      {
        try
        {
          ControlProxy p = (ControlProxy) Proxy.getInvocationHandler(overall);
          OverallGainControlImpl overallImpl = (OverallGainControlImpl) p.getControl();
          overallImpl.removeInternalGainChangeListener(this);
        }
        catch (ClassCastException e)
        {
          Log.error(ENTNAME, "could not get hold of correct instance of the overallgaincontrol");
        }
      }
    }
  }

  private int getPlayerId()
  {
    return getController().getPlayerId();
  }

  native int nativeSetInteractiveAudioGainDB(float gainDb, int playerID);
  native int nativeSetInteractiveMute(boolean mute, int playerID);
  native int nativeGetInteractiveMute(boolean[] mute, int playerID);

}
