/*
 * Controls a panning position through native calls that take no player ID. Setters pass in-range
 * values straight to native. Native change events update a cached left/right and front/rear
 * position and are forwarded as PanningChangeEvents to xlet listeners. While no xlet listener is
 * registered the getters read native directly; otherwise they return the cache, filling it from
 * native on first use. Adding a listener, removing the last one, player transitions and destroy
 * toggle registration with the shared native manager under listenerLock.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.TransitionEvent;

import org.bluray.media.PanningChangeEvent;
import org.bluray.media.PanningChangeListener;
import org.bluray.media.PanningControl;

/**
 * Used to set the panning position of an audio source.
 * <br>
 * Each parameter can be set independently in the range -1.0 to +1.0; values outside that range are ignored.
 */
public class PanningControlImpl extends GenericControl implements PanningControl, ListenerAdapter, PanningChangeNativeEventListener, ControllerListener {

    /**
     * Per-instance xlet listeners; transmitEvent delivers each event to one listener.
     */
    private ListenerManager xletListenerManager;
    /**
     * A shared instance from the factory; every registered control receives every native event.
     */
    private ListenerManager nativeListenerManager = null;
    private float leftRightBalance = 0;
    private float frontRearPanning = 0;
    /**
     * Tells the getters whether the cached values may be returned.
     */
    private boolean initialized = false;

    private final String ENTNAME = this.getClass().getName();
    /**
     * Serialises registration changes; the getters and panningChange do not take it.
     */
    private final Object listenerLock = new Object();

    public PanningControlImpl(Handler controller) {
        super(controller);

        nativeListenerManager = PanningChangeListenerManagerFactory.getInstance().getListenerManager();
        xletListenerManager = new CleanListenerManager(this);
        // Added last, so any transition reaching controllerUpdate finds the native manager set.
        controller.addInternalControllerListener(this);
    }

    public void addPanningChangeListener(PanningChangeListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.addListener(listener);
            // Registering for native events with each added listener keeps the cache following
            // native changes.
            nativeListenerManager.addListener(this);
        }
    }

    public void removePanningChangeListener(PanningChangeListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(listener);
            if (!xletListenerManager.hasListeners()) {
                // Once the last listener goes, the getters read native directly again, and the
                // next listener's getters seed the cache anew.
                nativeListenerManager.removeListener(this);
                initialized = false;
            }
        }
    }

    /**
     * Values outside -1.0 to +1.0 are ignored.
     */
    public void setLeftRight(float leftRight) {
        // Bounds are inclusive: -1 and +1 reach native, while 1.2 is dropped silently.
        if (!(leftRight < -1) && !(leftRight > +1)) {
            nativeSetPanningLeftRight(leftRight);
        } else {
            return;
        }
    }

    /**
     * See {@link #setLeftRight(float)}.
     */
    public void setFrontRear(float frontRear) {
        if (!(frontRear < -1) && !(frontRear > +1)) {
            nativeSetPanningFrontRear(frontRear);
        } else {
            return;
        }
    }

    /**
     * See {@link #setLeftRight(float)}.
     */
    public void setPosition(float leftRight, float frontRear) {
        // A single out-of-range value, e.g. (0.3, 1.5), drops the whole call.
        if (!(leftRight < -1) && !(leftRight > +1) && !(frontRear < -1) && !(frontRear > +1)) {
            nativeSetPanningPosition(leftRight, frontRear);
        } else {
            return;
        }
    }

    /**
     * When no xlet listeners are registered the value is read from native;
     * otherwise the value last reported by a native panning change event is returned.
     */
    public float getFrontRear() {

        // Without listeners this control may not receive native events, so the cache could be
        // stale and native is read instead.
        if (!xletListenerManager.hasListeners()) {
            return nativeGetPanningFrontRear();
        } else {
            if (!initialized) {
                initialize();
            }
            return frontRearPanning;
        }
    }

    /** @see #getFrontRear() */
    public float getLeftRight() {

        if (!xletListenerManager.hasListeners()) {
            return nativeGetPanningLeftRight();
        } else {
            if (!initialized) {
                initialize();
            }
            return leftRightBalance;
        }
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        // Other event types are ignored.
        if (event instanceof PanningChangeEvent) {
            ((PanningChangeListener) listener).panningChange((PanningChangeEvent) event);
        }
    }

    public void panningChange(PanningChangeNativeEvent event) {
        // Writes both axes from the event and marks the cache valid, so later getters skip the
        // native read.
        frontRearPanning = event.getFrontRear();
        leftRightBalance = event.getLeftRight();
        Log.debug(ENTNAME, "panningChange(...): fr: " + frontRearPanning + "; lr: " + leftRightBalance);
        initialized = true;
        // The event uses this control as its source and the native event's values, e.g. lr 0.5 and
        // fr 0.
        xletListenerManager.dispatchEvent(new PanningChangeEvent(this, event.getLeftRight(), event.getFrontRear()));
    }

    /**
     * Native registration follows player activity: added when active, whatever other players'
     * controls are registered, removed when inactive.
     */
    public void controllerUpdate(ControllerEvent event) {
        if (event instanceof TransitionEvent) {
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    nativeListenerManager.addListener(this);
                } else {
                    // The shared manager may hold other controls, so this check does not show that
                    // this control is registered.
                    if (nativeListenerManager.hasListeners()) {
                        nativeListenerManager.removeListener(this);
                    }
                }
            }
        }
    }

    public void destroy() {
        synchronized (listenerLock) {
            // Leaving the controller first prevents a transition from re-registering this control
            // after the removal below.
            getController().removeInternalControllerListener(this);
            xletListenerManager.removeListeners();
            nativeListenerManager.removeListener(this);

            xletListenerManager = null;
            // Both managers are null afterwards, so this instance cannot be used again.
            nativeListenerManager = null;
        }
    }

    /**
     * See {@link #getFrontRear()}.
     */
    private void initialize() {
        // Fills both cached axes with two native reads.
        leftRightBalance = nativeGetPanningLeftRight();
        frontRearPanning = nativeGetPanningFrontRear();
        initialized = true;
    }

    native void nativeSetPanningLeftRight(float leftRight);

    native void nativeSetPanningFrontRear(float frontRear);

    native void nativeSetPanningPosition(float leftRight, float frontRear);

    native float nativeGetPanningLeftRight();

    native float nativeGetPanningFrontRear();

}
