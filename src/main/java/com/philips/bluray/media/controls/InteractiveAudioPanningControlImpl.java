/*
 * Wraps native interactive-audio panning for one player. Setters range-check a left/right and
 * front/rear position in -1.0 to +1.0, pass it to native with the controller's player ID, and log
 * the status codes native returns. Native change events for this player update a cached position
 * and are re-dispatched as PanningChangeEvents to xlet listeners. Getters read native directly
 * while no xlet listener exists and use the cache otherwise, filling it from native on first use.
 * Adding a listener, removing the last one, player transitions and destroy each switch native
 * registration on or off under listenerLock.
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

public class InteractiveAudioPanningControlImpl extends GenericControl implements PanningControl, ListenerAdapter, InteractiveAudioPanningChangeNativeEventListener, ControllerListener {

    /**
     * Holds this instance's xlet PanningChangeListeners. It is built with this instance as its
     * adapter, and transmitEvent below hands each event to one listener.
     */
    private ListenerManager xletListenerManager;
    /**
     * Taken from a factory-wide instance, so native change events for every player arrive here;
     * panningChange filters them by player ID.
     */
    private ListenerManager interactivePanningNativeListenerManager = null;

    /**
     * The cached position is valid only while interactiveAudioPanningInitialized is true. Native
     * events and initializeInteractiveAudioPanning write it.
     */
    private float interactiveLeftRight = 0;
    private float interactiveFrontRear = 0;
    private boolean interactiveAudioPanningInitialized = false;

    /**
     * Serialises every registration change on both managers; the getters and panningChange do not
     * take it.
     */
    private final Object listenerLock = new Object();

    private final String ENTNAME = this.getClass().getName();

    /**
     * Looked up once from the controller on the first native event and used as the event source.
     * Listeners therefore see the object the controller hands out for PanningControl, not this
     * implementation.
     */
    private PanningControl controllingProxy = null;

    public InteractiveAudioPanningControlImpl(Handler controller) {
        super(controller);
        interactivePanningNativeListenerManager = InteractiveAudioPanningChangeListenerManagerFactory.getInstance().getListenerManager();
        xletListenerManager = new CleanListenerManager(this);
        // The controller listener is added last, so any transition reaching controllerUpdate finds
        // the native manager already set.
        controller.addInternalControllerListener(this);
    }

    public void addPanningChangeListener(PanningChangeListener listener) {
        synchronized (listenerLock) {
            // Each call also registers this control for native events, so a position change can
            // reach the new listener.
            xletListenerManager.addListener(listener);
            interactivePanningNativeListenerManager.addListener(this);
        }
    }

    public void removePanningChangeListener(PanningChangeListener listener) {
        synchronized (listenerLock) {
            xletListenerManager.removeListener(listener);
            // This unregisters from native only when the last xlet listener is gone; the getters
            // then read native directly again, and the next listener's getters seed the cache anew.
            if (!xletListenerManager.hasListeners()) {
                interactivePanningNativeListenerManager.removeListener(this);
                interactiveAudioPanningInitialized = false;
            }
        }
    }

    public void setLeftRight(float leftRight) {
        // Bounds are inclusive: -1 and +1 are passed on, while 1.5 returns with no native call and
        // no log.
        if (leftRight < -1 || leftRight > +1) {
            return;
        }
        // The status is compared with three codes whose meanings are given in the log texts; any
        // other value is not logged.
        int operationResult = nativeSetInteractiveLeftRight(leftRight, getPlayerID());
        if (operationResult == -982) {
            Log.error(ENTNAME, "setLeftRight: The given player ID is invalid");
        }
        if (operationResult == -984) {
            Log.error(ENTNAME, "setLeftRight: The current audio stream is stereo. No panning support for stereo streams");
        }
        if (operationResult == -1000) {
            Log.error(ENTNAME, "setPosition: Some undefined error occured");
        }
    }

    public void setFrontRear(float frontRear) {
        if (frontRear < -1 || frontRear > +1) {
            return;
        }
        int operationResult = nativeSetInteractiveFrontRear(frontRear, getPlayerID());
        if (operationResult == -982) {
            Log.error(ENTNAME, "setFrontRear: The given player ID is invalid");
        }
        if (operationResult == -984) {
            Log.error(ENTNAME, "setFrontRear: The current audio stream is stereo. No panning support for stereo streams");
        }
        if (operationResult == -1000) {
            Log.error(ENTNAME, "setPosition: Some undefined error occured");
        }
    }

    public void setPosition(float leftRight, float frontRear) {
        // Both values must be in range. One bad value, e.g. (0.5, -2), drops the whole call, so
        // neither axis changes.
        if (leftRight < -1 || leftRight > +1 || frontRear < -1 || frontRear > +1) {
            return;
        }
        int operationResult = nativeSetInteractivePanningPosition(leftRight, frontRear, getPlayerID());
        if (operationResult == -982) {
            Log.error(ENTNAME, "setPosition: The given player ID is invalid");
        }
        if (operationResult == -984) {
            Log.error(ENTNAME, "setPosition: The current audio stream is stereo. No panning support for stereo streams");
        }
        if (operationResult == -1000) {
            Log.error(ENTNAME, "setPosition: Some undefined error occured");
        }
    }

    /**
     * When no xlet listeners are registered the value is read from native;
     * otherwise the value last reported by a native panning change event is returned.
     */
    public float getFrontRear() {
        // With no xlet listener this control may not be registered for native events, so the cache
        // could be stale and the value is read live.
        if (!xletListenerManager.hasListeners()) {
            return nativeGetInteractiveFrontRear(getPlayerID());
        }

        // A first read after a listener is added, before any native event arrives, fills both
        // cached values from native at once.
        if (!interactiveAudioPanningInitialized) {
            initializeInteractiveAudioPanning();
        }
        return interactiveFrontRear;
    }

    /** @see #getFrontRear() */
    public float getLeftRight() {
        if (!xletListenerManager.hasListeners()) {
            return nativeGetInteractiveLeftRight(getPlayerID());
        }

        if (!interactiveAudioPanningInitialized) {
            initializeInteractiveAudioPanning();
        }
        return interactiveLeftRight;
    }

    public void transmitEvent(EventListener listener, EventObject event) {
        // Events other than PanningChangeEvent are only logged, never delivered.
        if (event instanceof PanningChangeEvent) {
            Log.debug(ENTNAME, "InteractiveAudioPanningControlImpl.transmitEvent(): event=" + event);
            Log.debug(ENTNAME, "transmitEvent(...): PanningChangeEvent fr: " + ((PanningChangeEvent) event).getFrontRear() + "; lr: " + ((PanningChangeEvent) event).getLeftRight());
            ((PanningChangeListener) listener).panningChange((PanningChangeEvent) event);
        } else {
            Log.debug(ENTNAME, "InteractiveAudioPanningControlImpl.transmitEvent(): unknown event received, event=" + event);
        }
    }

    public void panningChange(InteractiveAudioPanningChangeNativeEvent event) {
        // The shared native manager delivers events for all players; events for another player ID
        // are dropped before they touch the cache.
        if (event.getPlayerID() != getPlayerID())
            return;

        interactiveFrontRear = event.getFrontRear();
        interactiveLeftRight = event.getLeftRight();
        // Marking the cache valid here means later getters skip the native read even if
        // initializeInteractiveAudioPanning never ran.
        interactiveAudioPanningInitialized = true;

        Log.debug(ENTNAME, "InteractiveAudioPanningChangeNativeEvent received, event=" + event);

        if (controllingProxy == null) {
            controllingProxy = (PanningControl) getController().getControl("org.bluray.media.PanningControl");
        }

        Log.debug(ENTNAME, "panningChange(...): fr: " + interactiveFrontRear + "; lr: " + interactiveLeftRight);
        // The event carries the native event's values, e.g. lr 0.25 and fr -0.5, with
        // controllingProxy as its source.
        xletListenerManager.dispatchEvent(new PanningChangeEvent(controllingProxy, event.getLeftRight(), event.getFrontRear()));
    }

    public void controllerUpdate(ControllerEvent event) {

        // On each transition, this registers when the player is active, whatever other players'
        // controls are registered, and removes this when the player is inactive.
        if (event instanceof TransitionEvent) {
            synchronized (listenerLock) {
                if (isPlayerActive()) {
                    interactivePanningNativeListenerManager.addListener(this);
                } else {
                    // hasListeners reports on the shared manager, which may hold other controls,
                    // so the removal can run even when this control was not registered.
                    if (interactivePanningNativeListenerManager.hasListeners()) {
                        interactivePanningNativeListenerManager.removeListener(this);
                    }
                }
            }
        }
    }

    public void destroy() {
        synchronized (listenerLock) {
            // Detaching from the controller first stops a transition from re-adding this control
            // to the native manager after the removal below.
            getController().removeInternalControllerListener(this);
            xletListenerManager.removeListeners();
            interactivePanningNativeListenerManager.removeListener(this);

            // After this both managers are null, so no listener, getter or transition method may
            // be called on this instance again.
            xletListenerManager = null;
            interactivePanningNativeListenerManager = null;
        }
    }

    /**
     * See {@link #getFrontRear()}.
     */
    private void initializeInteractiveAudioPanning() {
        // Reads both axes from native in two separate calls, then marks the cache valid.
        interactiveLeftRight = nativeGetInteractiveLeftRight(getPlayerID());
        interactiveFrontRear = nativeGetInteractiveFrontRear(getPlayerID());
        interactiveAudioPanningInitialized = true;
    }

    private int getPlayerID() {
        // Resolved through the controller on every call rather than stored.
        return getController().getPlayerId();
    }

    native float nativeGetInteractiveLeftRight(int playerID);

    native float nativeGetInteractiveFrontRear(int playerID);

    /**
     * The int-returning set methods yield the status codes that the setters check.
     */
    native int nativeSetInteractiveLeftRight(float leftRight, int playerID);

    native int nativeSetInteractiveFrontRear(float frontRear, int playerID);

    native int nativeSetInteractivePanningPosition(float leftRight, float frontRear, int playerID);

}
