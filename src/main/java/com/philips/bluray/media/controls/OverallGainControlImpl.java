/*
 * Implements overall gain on top of GainControlImpl's mute and dB multipliers. The setters store a
 * new value and, only when it differs, build a GainChangeEvent with mute, dB and level and send it
 * first to internal listeners, then to xlet listeners. Both listener managers are static, created
 * by the first instance and shared by all later ones.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;
import com.philips.util.listener.PlainListenerManager;

import java.util.EventListener;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

import org.bluray.media.OverallGainControl;

public class OverallGainControlImpl extends GainControlImpl implements OverallGainControl, ListenerAdapter, EventListener {

    private final String ENTNAME = this.getClass().getName();

    /**
     * Static, so listeners added through any instance receive events from every instance.
     */
    private static ListenerManager xletListenerManager = null;
    private static ListenerManager internalListenerManager = null;
    
    private static final Object listenerManagerLock = new Object();
    
    private GainControl controllingProxy = null;
    
    public OverallGainControlImpl(Handler controller) {
        super(controller);
        
        float[] params = new float[2];
        // Native fills params, and only index 0 is used, as the minimum dB threshold. On a nonzero
        // result the threshold is not set here and an error is logged.
        int callResult = nativeGetGainDBTreshold(params);
        if(callResult==0) {
            setDBMinTreshold(params[0]);
        } else {
            Log.error(ENTNAME,"Native failed to get primary gain threshold values");
        }
        
        // initialization of overall gain control
        setMuteMultiplier(false);
        setdBMultiplier(0);

        synchronized (listenerManagerLock) {
            // Only the first instance creates the managers; later instances reuse them.
            if (internalListenerManager == null){
                internalListenerManager = new PlainListenerManager(this);
            }
            
            if (xletListenerManager == null) {
                xletListenerManager = new CleanListenerManager(this);
            }
        }
     
    }


    public boolean getMute() {
        return getMuteMultiplier();
    }

    public float getDB() {
        return getdBMultiplier();
    }

    public float getLevel() {
        return transformDbToLevel(getdBMultiplier());
    }

    public float setDB(float gainDB) {
        
        // A change smaller than OFFSET sends no event and returns the requested value rather than
        // the stored one.
        if (Math.abs(gainDB - getdBMultiplier()) < OFFSET) {
            return gainDB;
        } else {
            setdBMultiplier(gainDB);
            overallGainChangedEvent();
        }
        // Returns what the stored multiplier reads back after the update.
        return getdBMultiplier();
    }

    public float setLevel(float gainValue) {

        // The level is converted to dB, applied through setDB with its no-change check, and the
        // result is converted back to a level.
        return transformDbToLevel(setDB(transformLevelToDb(gainValue)));
    }

    public void addGainChangeListener(GainChangeListener listener) {
        xletListenerManager.addListener(listener);
    }

    public void removeGainChangeListener(GainChangeListener listener) {
        Log.debug(ENTNAME,"OverallGainControlImpl.removeGainChangeListener(): listener=" + listener);
        xletListenerManager.removeListener(listener);
    }

    public void addInternalGainChangeListener(GainChangeListener listener) {
    	if (internalListenerManager != null){
    		internalListenerManager.addListener(listener);
    	}
    }
    
    public void removeInternalGainChangeListener(GainChangeListener listener) {
    	if (internalListenerManager != null){
    		internalListenerManager.removeListener(listener);
    	}
    }

    public void setMute(boolean mute) {
        
        // Setting the current mute state again sends no event.
        if(mute == getMuteMultiplier()){
            return;
        }else{
            setMuteMultiplier(mute);
            overallGainChangedEvent();
        }
    }
    
    private void overallGainChangedEvent(){
        
        if(controllingProxy==null){
            // Looked up once from the controller and used as the event source, so listeners see
            // the object the controller returns for OverallGainControl.
            controllingProxy = (GainControl)getController().getControl("org.bluray.media.OverallGainControl");
         }
        
        GainChangeEvent gce = new GainChangeEvent(controllingProxy,getMuteMultiplier(),getdBMultiplier(),transformDbToLevel(getdBMultiplier()));
        Log.debug(ENTNAME,"OverallGainControlImpl.overallGainChangedEvent(): event=" + gce);
        Log.debug(ENTNAME,"overallGainChangedEvent(): muteMult:" + getMuteMultiplier() + "; dBMult:" + getdBMultiplier() + "; level:" + transformDbToLevel(getdBMultiplier()));
        // Internal listeners are always notified before xlet listeners.
        internalListenerManager.dispatchEvent(gce);

        xletListenerManager.dispatchEvent(gce);
    }

}
