/*
 * Drives the gain and mute of one audio stream, chosen by the subclass through getStreamType, on
 * top of a shared overall gain taken from the player's overall gain control. setDB adds the
 * overall dB offset and hands the sum to native code. It then blocks on eventLock until
 * gainDBChange, fed by native gain events, reports that value or the configured wait time runs
 * out. Native gain and mute events update the stored relative gain and mute and are passed on to
 * the registered xlet GainChangeListeners as GainChangeEvents. Overall gain events re-apply this
 * control's mute and relative gain, player transitions add or remove this instance from the shared
 * native listener managers, and destroy undoes every registration.
 */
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
import javax.media.TransitionEvent;

import org.bluray.media.OverallGainControl;

public abstract class GainControlAuxiliaryImpl
    extends GainControlImpl implements ListenerAdapter, EventListener, GainChangeListener, ControllerListener
{
  /**
   * Guards the registration of this instance and of xlet listeners with the listener managers.
   */
  private final Object listenerLock = new Object();
  /**
   * Monitor on which setDB waits and gainDBChange notifies; gainChangedReceived is read and
   * written under it.
   */
  private final Object eventLock = new Object();  
  private ListenerManager xletListenerManager;
  private ListenerManager nativeGainListenerManager = null;
  private ListenerManager nativeMuteListenerManager = null;
  private final String ENTNAME = getClass().getName();
  private boolean gainChangedReceived = false;
  /**
   * Null when the player offers no overall gain control; otherwise a proxy whose ControlProxy
   * handler holds the OverallGainControlImpl.
   */
  private final OverallGainControl overall;
  
  /**
   * Passed as audioType to the native set calls, so it selects the stream this instance drives.
   */
  protected abstract int getStreamType();
  
  protected GainControlAuxiliaryImpl(final Handler handler)
  {
    super(handler);
    Log.debug(ENTNAME, "instantiating GainControl");
    nativeGainListenerManager = GainDBChangeListenerManagerFactory.getInstance().getListenerManager();
    nativeMuteListenerManager = MuteChangeListenerManagerFactory.getInstance().getListenerManager();
    xletListenerManager = new CleanListenerManager(this);

    overall = (OverallGainControl) handler.getControl("org.bluray.media.OverallGainControl");
    // Without an overall control the shared offsets are reset to 0 dB and unmuted.
    if (overall != null)
    {
      try
      {
        // A handler or control of another type throws ClassCastException; the static multipliers
        // then keep whatever values they held before.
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
    
    // Only the first of the two native limits is used, as the minimum; the maximum stays 0 dB.
    // DBmin is static, so it is shared by every gain control.
    float[] thresholds = new float[2];
    if (nativeGetGainDBTreshold(thresholds) == 0)
    {
      setDBMinTreshold(thresholds[0]);
    }
    else
    {
      Log.error(ENTNAME, "Native failed to get gain threshold values");
    }
    handler.addInternalControllerListener(this);
    // The gain listener is registered from the start because setDB depends on gain events; the
    // mute listener is added only by addGainChangeListener or an active transition.
    nativeGainListenerManager.addListener(this);
  }

  public float setDB(float dB)
  {
    if (!isPlayerActive())
    {
      return getDB();
    }

    // The caller's dB is relative to the overall gain: with dB -2 and an overall -3, gainToSet is
    // -5.
    float gainToSet = dB + getdBMultiplier();
    // A sum above 0 dB, such as 1 with no overall offset, is refused and the unchanged gain
    // returned.
    if (gainToSet > getDBMaxTreshold())
    {
      Log.debug(ENTNAME, "Primary/Secondary AudioGainControlImpl.setDB(): gain > 0");
      // setDB shall not raise an exception.
      return getDB();
    }
    synchronized (eventLock)
    {
      long eventWait = getGainChangedEventWaitTime();
      // gainDBChange sets this flag under eventLock. Once it is set, the loop below re-checks the
      // gain without calling wait; a gain that does not match clears it to wait for another event.
      gainChangedReceived = false;
  
      // A non-zero native result counts as failure; the stored gain stays as it was and no wait
      // takes place.
      if (nativeSetGainDB(getStreamType(), gainToSet) != 0)
      {
        return getDB();
      }
      // level is moved to the target ahead of the event; for -6 dB it becomes 10^(-6/20), about
      // 0.501.
      if(transformLevelToDb(level) != gainToSet)
        level = transformDbToLevel(gainToSet);
  
      // Each round waits for what is left of the wait time since this point.
      long startTime = System.currentTimeMillis();
      while (eventWait > 0)
      {
        try
        {
          Log.debug(ENTNAME, " setDB(): waiting for gain change event, dB=" + dB + ", gainToSet=" + gainToSet + ", eventLock=" + eventLock);
          // If the native gain change DB event is already received, skip waiting for
          // it because the gainChange callback will be handled later than setDB call.
          if (!gainChangedReceived)
          {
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
        Log.debug(ENTNAME, " setDB(): checking change event, getDB=" + getDB() + ", gainToSet=" + gainToSet + ", dBMultiplier=" + getdBMultiplier());
          
        // gainDBChange stores the relative gain, so adding the offset back yields the absolute
        // value the native side reported.
        float delta = Math.abs(getDB() + getdBMultiplier() - gainToSet);
        // Compare the difference value with the level granularity 1e-3f.
        if (delta < 1e-3f)
        {
          // Exit the wait loop, we got the callback and the value is same.
          eventWait = 0;
        }
        else
        {
          // Wait on for what is left of the timeout since the start.
          gainChangedReceived = false;
          // With a wait time of 500 ms and 120 ms gone, the next round waits 380 ms; once this
          // reaches 0 or less the loop ends and the last stored gain is returned.
          eventWait = getGainChangedEventWaitTime() - (System.currentTimeMillis() - startTime);
        }
      }
    }
    Log.info(ENTNAME, " Gain set to the value of " + getDB() + "db");

    return getDB();
  }

  public void addGainChangeListener(GainChangeListener gainChangeListener)
  {
    synchronized (listenerLock)
    {
      xletListenerManager.addListener(gainChangeListener);
      // Re-registers this instance with both native managers, which controllerUpdate may have
      // removed when the player went inactive.
      nativeGainListenerManager.addListener(this);
      nativeMuteListenerManager.addListener(this);
    }
  }

  /**
   * The native mute listener stays registered until the last xlet listener is removed; the gain
   * listener stays, as setDB waits for the gain events.
   */
  public void removeGainChangeListener(GainChangeListener gainChangeListener)
  {
    synchronized (listenerLock)
    {
      xletListenerManager.removeListener(gainChangeListener);
      if (xletListenerManager.hasListeners() == false)
      {
        nativeMuteListenerManager.removeListener(this);
      }
    }
  }

  public void setMute(boolean mute)
  {
    Log.debug(ENTNAME, " Entering setMute()");
    if (!isPlayerActive())
    {
      return;
    }
    // Nothing is sent to the native side when the mute is unchanged.
    boolean currentMute = getMute();
    if(currentMute == mute)
      return;

    // The stored mute changes before the native call; muteChange may later set it again from the
    // native event.
    setMuteInstance(mute);
    nativeSetMute(getStreamType(), mute);
    Log.info(ENTNAME, " Mute value set to " + mute);
  }


  public void transmitEvent(EventListener listener, EventObject ev)
  {
    super.transmitEvent(listener, ev);
  }


  public void gainChange(GainChangeEvent evt)
  {
    // Only events from the overall gain control are handled, whether they come through its proxy
    // or from the implementation itself; any other source is ignored.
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
    setMute( evt.getMute() );
    // Re-applying the stored relative gain makes setDB add the dBMultiplier value current at this
    // moment, so this stream follows the new overall gain.
    float lastDeltaDb = getDB();
    
    setDB( lastDeltaDb );
    
  }



  public void gainDBChange(GainDBChangeNativeEvent gainChangeEvent)
  {
    // An event of -5 dB with an offset of -3 stores -2 as the relative gain, while level is
    // computed from the absolute -5, about 0.562.
    setGainDbInstance( gainChangeEvent.getDb() - getdBMultiplier() );
    level = transformDbToLevel( gainChangeEvent.getDb() );
    synchronized( eventLock)
    {
      Log.debug(ENTNAME, " transmitEvent(): notifying all on eventLock, eventLock=" + eventLock + ", this=" + getClass().getName());
      // Setting the flag lets a setDB that has not yet reached its wait skip it.
      gainChangedReceived = true;
      eventLock.notifyAll();
    }

    float db = getDB();
    float lvl = getLevel();
    Log.debug(ENTNAME, "gainDBChange(...): dB: " + db + "; level: " + lvl + "; is " + (getMute()?"":"not")+ " muted.");
    // Listeners are called outside eventLock, and the event's source is this instance.
    xletListenerManager.dispatchEvent(new GainChangeEvent(this, getMute(), getDB(), getLevel()));
  }

  public void muteChange(MuteChangeNativeEvent muteChangeEvent)
  {
    setMuteInstance(muteChangeEvent.getMute());
    
    float db = getDB();
    float lvl = getLevel();
    Log.debug(ENTNAME, "muteChange(...): dB: " + db + "; level: " + lvl + "; is " + (getMute()?"":"not")+ " muted.");
    
    xletListenerManager.dispatchEvent(new GainChangeEvent(this, getMute(), getDB(), getLevel()));
  }



  public void controllerUpdate(ControllerEvent event)
  {
    // Only transitions change the registrations; isPlayerActive decides whether this instance is
    // added to or removed from both native managers.
    if (event instanceof TransitionEvent)
    {
      synchronized (listenerLock)
      {
        if (isPlayerActive())
        {
          nativeGainListenerManager.addListener(this);
          nativeMuteListenerManager.addListener(this);
        }
        else
        {
          // Removal is attempted only when the manager holds any listener.
          if(nativeGainListenerManager.hasListeners())
          {
            nativeGainListenerManager.removeListener(this);
          }
          if(nativeMuteListenerManager.hasListeners())
          {
            nativeMuteListenerManager.removeListener(this);
          }
        }
      }
    }
  }

  
  /**
   * Must be the last call on this instance, because the listener managers are set to null and
   * later listener calls would reach a null manager.
   */
  public void destroy()
  {
    synchronized (listenerLock)
    {
      getController().removeInternalControllerListener(this);
      xletListenerManager.removeListeners();
      xletListenerManager = null;
      nativeGainListenerManager.removeListener(this);
      nativeGainListenerManager = null;
      nativeMuteListenerManager.removeListener(this);
      nativeMuteListenerManager = null;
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


  /**
   * A return of 0 means success, as setDB reads it; audioType comes from getStreamType.
   */
  native int nativeSetGainDB(int audioType, float dB);
  native float nativeGetGainDB(int audioType);
  native int nativeSetMute(int audioType, boolean mute);
  native boolean nativeGetMute(int audioType);

}
