package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaProperties;
import com.philips.bluray.ti.PlayItemImpl;
import com.philips.bluray.ti.PlayListImpl;
import com.philips.bluray.ti.SIUtil;
import com.philips.bluray.ti.TitleImpl;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;
import com.philips.util.listener.ListenerManager;

import java.security.AccessController;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;
import java.util.StringTokenizer;

import javax.media.Controller;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectFailedEvent;
import javax.tv.media.MediaSelectListener;
import javax.tv.media.MediaSelectPermission;
import javax.tv.media.MediaSelectSucceededEvent;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PiPControl;
import org.bluray.media.PrimaryAudioControl;
import org.bluray.media.SecondaryAudioControl;
import org.bluray.media.StreamNotAvailableException;
import org.bluray.media.SubtitlingControl;
import org.bluray.net.BDLocator;
import org.davic.media.NotAuthorizedException;
import org.dvb.media.DVBMediaSelectControl;

/**
 * The MediaSelectControl interface representing the client's ability to control the
 * MediaSelector.
 *
 */
public class DVBMediaSelectControlImpl extends GenericControl implements DVBMediaSelectControl,
    ListenerAdapter, MediaSelectNativeEventListener,
    PiPStatusNativeEventListener, PrimaryAudioStreamChangedNativeEventListener,
    SecondaryAudioStreamChangedNativeEventListener {

  private static final String ENTNAME = DVBMediaSelectControlImpl.class.getName();

  /**
   * Stream type codes shared with the native layer. They are passed to nativeSetStreamState and
   * nativeGetStreamState and come back in MediaSelectNativeEvent.getStreamNumber().
   */
  private static final int NATIVE_STREAM_TYPE_V1 = 0;
  private static final int NATIVE_STREAM_TYPE_V2 = 1;
  private static final int NATIVE_STREAM_TYPE_A1 = 2;
  private static final int NATIVE_STREAM_TYPE_A2 = 3;
  private static final int NATIVE_STREAM_TYPE_P = 4;

  /**
   * doSelectAllStreams resets the streams in this order.
   */
  private static final int[] NATIVE_STREAM_TYPES = new int[] { NATIVE_STREAM_TYPE_V1,
      NATIVE_STREAM_TYPE_V2, NATIVE_STREAM_TYPE_A1, NATIVE_STREAM_TYPE_A2, NATIVE_STREAM_TYPE_P };

  /**
   * A stream whose current number equals its default here is treated as unselected. V1 is the
   * exception in getCurrentSelection, where it is listed whenever it is enabled natively.
   */
  private static final int DEFAULT_PRIMARY_VIDEO_STREAM_NUMBER = 1;
  private static final int DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER = 255;
  private static final int DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER = 255;
  private static final int DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER = 255;
  private static final int DEFAULT_SUBT_STREAM_NUMBER = 4095;

  /**
   * Wait limit in milliseconds for one native event, read once when the class loads.
   */
  private static final int EVENT_WAIT_TIME = MediaProperties
      .getIntProperty("mediaSelectControl_EVENT_WAIT_TIME");

  private ListenerManager xletListenerManager = null;
  private ListenerManager nativeListenerManager = null;
  private final Object listenerLock = new Object();
  private final Object eventLock = new Object();
  /**
   * Guarded by eventLock. eventReceived is set by mediaChange; waitingForEvent and
   * streamTypeSelected describe the wait in progress, with -1 meaning none.
   */
  private boolean eventReceived = false;
  private boolean waitingForEvent = false;
  private int streamTypeSelected = -1;

  /**
   * Looked up lazily in setStreamNumber and cached.
   */
  PrimaryAudioControl primaryAudioControl = null;
  SecondaryAudioControl secondaryAudioControl = null;
  PiPControl pipControl = null;
  SubtitlingControl subtitlingControl = null;
  private SIUtil util = null;

  private ListenerManager nativePrimaryAudioListenerManager = null;
  private ListenerManager nativePipListenerManager = null;
  private ListenerManager nativeSecondaryAudioListenerManager = null;

  /**
   * Constructs a MediaSelectControl instance using the specified handler, to which
   * it will be logically attached.
   *
   * @param handler
   *          The Handler, to which this control is logically associated.
   */
  public DVBMediaSelectControlImpl(Handler handler) {
    super(handler);

    // This object delivers events to the xlet listeners through transmitEvent.
    this.xletListenerManager = new CleanListenerManager(this);
    this.nativeListenerManager = MediaSelectListenerManagerFactory.getInstance()
        .getListenerManager();

    this.nativePrimaryAudioListenerManager = PrimaryAudioStreamChangedListenerManagerFactory
        .getInstance().getListenerManager();

    this.nativePipListenerManager = PiPStatusListenerManagerFactory.getInstance()
        .getListenerManager();

    this.nativeSecondaryAudioListenerManager = SecondaryAudioStreamChangedListenerManagerFactory
        .getInstance().getListenerManager();

    this.util = SIUtil.getInstance();
  }

  /**
   * Adds a MediaSelectListener.
   *
   * @param listener
   *          the MediaSelectListener to be added
   */
  public void addMediaSelectListener(MediaSelectListener listener) {
    if (listener == null) {
      return;
    }
    // Native registrations are added on every call but removed only once the last xlet listener is
    // gone, so native events keep flowing while any xlet listener exists.
    synchronized (this.listenerLock) {
      this.xletListenerManager.addListener(listener);

      this.nativeListenerManager.addListener(this);
      this.nativePrimaryAudioListenerManager.addListener(this);
      this.nativePipListenerManager.addListener(this);
      this.nativeSecondaryAudioListenerManager.addListener(this);
    }
  }

  /**
   * Removes a MediaSelectListener.
   *
   * @param listener
   *          the MediaSelectListener to be removed
   */
  public void removeMediaSelectListener(MediaSelectListener listener) {
    if (listener == null) {
      return;
    }

    synchronized (this.listenerLock) {
      this.xletListenerManager.removeListener(listener);

      if (!this.xletListenerManager.hasListeners()) {
        this.nativeListenerManager.removeListener(this);
        this.nativePrimaryAudioListenerManager.removeListener(this);
        this.nativePipListenerManager.removeListener(this);
        this.nativeSecondaryAudioListenerManager.removeListener(this);
      }
    }
  }

  /**
   * Returns the set of Locators that currently represent the active members of
   * the presentation.
   *
   * @return array of Locators of components.
   */
  public Locator[] getCurrentSelection() {
    BDLocator currentBaseLocator = this.getCurrentBaseLocator();

    if (currentBaseLocator == null) {
      // With no current title and playlist, the selection is empty.
      return new Locator[0];
    }

    List selectionList = new ArrayList();

    // Iterate through each stream type; a stream counts only if it is not at its default
    // (unselected) number and is enabled natively
    int currentStreamNumber = -1;
    BDLocator locator = null;

    // V1 has no default check; it is listed whenever it is enabled natively, whatever its number.
    currentStreamNumber = this.util.getCurrentPrimaryVideoStreamId();
    if (this.nativeGetStreamState(NATIVE_STREAM_TYPE_V1)) {
      locator = this.util.constructNewBDLocator(currentBaseLocator, "V1:"
          + currentStreamNumber);
      selectionList.add(locator);
    }

    currentStreamNumber = this.util.getCurrentSecondaryVideoStreamId();
    if (currentStreamNumber != DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER
        && this.nativeGetStreamState(NATIVE_STREAM_TYPE_V2)) {

      locator = this.util.constructNewBDLocator(currentBaseLocator, "V2:" + currentStreamNumber);
      selectionList.add(locator);
    }

    currentStreamNumber = this.util.getCurrentPrimaryAudioStreamId();
    if (currentStreamNumber != DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER
        && this.nativeGetStreamState(NATIVE_STREAM_TYPE_A1)) {

      locator = this.util.constructNewBDLocator(currentBaseLocator, "A1:" + currentStreamNumber);
      selectionList.add(locator);
    }

    currentStreamNumber = this.util.getCurrentSecondaryAudioStreamId();
    if (currentStreamNumber != DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER
        && this.nativeGetStreamState(NATIVE_STREAM_TYPE_A2)) {

      locator = this.util.constructNewBDLocator(currentBaseLocator, "A2:" + currentStreamNumber);
      selectionList.add(locator);
    }

    currentStreamNumber = this.util.getCurrentSubtitlingStreamId();
    if (currentStreamNumber != DEFAULT_SUBT_STREAM_NUMBER
        && this.nativeGetStreamState(NATIVE_STREAM_TYPE_P)) {

      locator = this.util.constructNewBDLocator(currentBaseLocator, "P:" + currentStreamNumber);
      selectionList.add(locator);
    }

    // Each entry is a BDLocator for the current title, playlist and play item with one tag such as
    // "A1:2".
    return (Locator[]) selectionList.toArray(new Locator[selectionList.size()]);
  }

  /**
   * Adds the specified service component to the presentation.
   *
   * @param locator
   *          the desired Locator of the component to be added
   * @throws NullPointerException
   *           if locator is null
   * @throws InsufficientResourcesException
   *           if there are currently not enough resources
   *           to handle a request to add a new component to this presentation
   * @throws InvalidServiceComponentException
   *           if Locator does not reference exactly one service component, or this
   *           service component is not consistent with the current selection to which
   *           this ServiceConrol is restricted
   * @throws InvalidLocatorException
   *           if the specified locator is invalid
   * @throws SecurityException
   *           in accordance with the JMF security model
   */
  public void add(Locator locator)
      throws InvalidLocatorException, InvalidServiceComponentException,
      InsufficientResourcesException, SecurityException {
    if (locator == null) {
      throw new NullPointerException("Locator cannot be null");
    }

    if (!this.isPlayerStarted()) {
      throw new InsufficientResourcesException(
          "Method add() is invoked while JMF player is not in the Started state");
    }

    this.checkPermission(locator);

    BDLocator bdLocator = this.util.checkIfLocatorIsBDLocator(locator);
    this.checkIfLocatorHasOneServiceComponent(bdLocator);

    // Validate itemlocator
    try {
      this.util.validateLocator(bdLocator);
    } catch (InvalidPlayListException e) {
      throw new InvalidLocatorException(bdLocator, e.getMessage());
    }

    // Check if not the same title,playlist,playitem as the current selection
    this.checkIfLocatorIsPartOfCurrentSelection(bdLocator);
    BDLocator[] bdLocators = null;
    boolean[] selection = null;

    boolean returnValue = false;
    // Adding a component that is already part of the presentation returns without processing and
    // without raising an event.
    if (this.checkIfServiceComponentIsPartOfCurrentSelection(bdLocator)) {
      return;
    } else {
      bdLocators = new BDLocator[1];
      selection = new boolean[1];
      bdLocators[0] = bdLocator;
      selection[0] = true;
      returnValue = this.processLocators(bdLocators, selection);

      if (returnValue) {
        Log.info(ENTNAME, "Added service component to the presentation : " + locator.toString());
      }

      // The event is raised on failure as well as success; listeners learn the outcome from the
      // event type, not from an exception.
      this.raiseMediaSelectEvent(returnValue, new Locator[] { locator });
    }
  }

  /**
   * Removes the specified service component from the presentation.
   *
   * @param locator
   *          the Locator of the component to be removed
   * @throws NullPointerException
   *           if locator is null
   * @throws InvalidServiceComponentException
   *           if Locator does not reference a service component currently in this
   *           presentation
   * @throws InvalidLocatorException
   *           if the specified locator is invalid
   * @throws SecurityException
   *           in accordance with the JMF security model
   */
  public void remove(Locator locator) throws InvalidLocatorException,
      InvalidServiceComponentException, SecurityException {
    if (locator == null) {
      throw new NullPointerException("Locator cannot be null");
    }

    this.checkPermission(locator);

    BDLocator bdLocator = this.util.checkIfLocatorIsBDLocator(locator);
    this.checkIfLocatorHasOneServiceComponent(bdLocator);

    // Unlike add, select and replace, remove does not check that the player is started.
    if (this.checkIfServiceComponentIsPartOfCurrentSelection(bdLocator)) {
      BDLocator[] bdLocators = new BDLocator[1];
      boolean[] selection = new boolean[1];
      bdLocators[0] = bdLocator;
      selection[0] = false;
      boolean returnValue = this.processLocators(bdLocators, selection);

      if (returnValue) {
        Log.info(ENTNAME, "Removed service component from the presentation : " + locator.toString());
      }

      this.raiseMediaSelectEvent(returnValue, new Locator[] { locator });
    } else {
      throw new InvalidServiceComponentException(bdLocator,
          "Service component is not part of the current selection.");
    }
  }

  /**
   * Replaces one specified service component in the presentation
   * with another, as a logically atomic operation.
   *
   * @param locator
   *          the Locator of the existing component to be removed from the
   * presentation
   * @param newComponent
   *          the Locator of the component to be added to
   * the presentation
   * @throws NullPointerException
   *           if locator or newComponent is null
   * @throws InsufficientResourcesException
   *           if there are currently not enough resources
   *           to handle a request to add a new component to this presentation
   * @throws InvalidLocatorException
   *           if the Locator referencing the component currently
   * playing is not playing
   * @throws InvalidServiceComponentException
   *           if Locator or the NewComponent does not reference exactly one service
   *           component,
   *           newComponent is not consistent with the current selection to which this
   *           MediaSelectContol is restricted, or if this service component is
   *           present.
   * @throws SecurityException
   *           in accordance with the JMF security model
   */
  public void replace(Locator locator, Locator newComponent) throws InvalidLocatorException,
      InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
    if (locator == null || newComponent == null) {
      throw new NullPointerException("Locator cannot be null");
    }

    if (!this.isPlayerStarted()) {
      throw new InsufficientResourcesException(
          "Method replace() is invoked while JMF player is in the Stopped state");
    }

    this.checkPermission(locator);
    this.checkPermission(newComponent);

    BDLocator prevBDLoc = this.util.checkIfLocatorIsBDLocator(locator);
    BDLocator newBDLoc = this.util.checkIfLocatorIsBDLocator(newComponent);

    this.checkIfLocatorHasOneServiceComponent(prevBDLoc);
    this.checkIfLocatorHasOneServiceComponent(newBDLoc);
    // Check if not the same title,playlist,playitem as the current selection
    this.checkIfLocatorIsPartOfCurrentSelection(newBDLoc);

    // The old component is turned off before the new one is turned on. The event names only
    // newComponent.
    if (this.checkIfServiceComponentIsPartOfCurrentSelection(prevBDLoc)) {
      BDLocator[] bdLocators = new BDLocator[2];
      boolean[] selection = new boolean[2];
      bdLocators[0] = prevBDLoc;
      selection[0] = false;
      bdLocators[1] = newBDLoc;
      selection[1] = true;

      boolean returnValue = this.processLocators(bdLocators, selection);

      if (returnValue) {
        Log.info(ENTNAME, "Replaced the presentations service component " + locator.toString()
            + ", with the new service component " + newComponent.toString());
      }

      this.raiseMediaSelectEvent(returnValue, new Locator[] { newComponent });
    } else {
      throw new InvalidLocatorException(locator,
          "Service component is not part of the current selection.");
    }
  }

  /**
   * Selects the Service Components described by the specified Locator.
   *
   * @param locator
   *          A Locator describing one component currently in this presentation
   * @throws NullPointerException
   *           if locator is null
   * @throws InvalidLocatorException
   *           if this selection request is for components not currently in the pres
   * @throws InsufficientResourcesException
   *           if there are currently not enough resources
   *           to handle a request to select components to this presentation
   * @throws InvalidServiceComponentException
   *           if Locator does not reference exactly one service component,
   *           this service component is not consistent with the current selection to which
   *           this MediaSelectContol is restricted
   * @throws SecurityException
   *           in accordance with the JMF security model
   */
  public void select(Locator locator) throws InvalidLocatorException,
      InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
    if (locator == null) {
      throw new NullPointerException("Locator cannot be null");
    }

    if (!this.isPlayerStarted()) {
      throw new InsufficientResourcesException(
          "Method select(Locator) is invoked while JMF player is not in the Started state");
    }

    this.checkPermission(locator);

    BDLocator bdLocator = this.util.checkIfLocatorIsBDLocator(locator);
    this.checkIfLocatorHasOneServiceComponent(bdLocator);
    this.checkIfLocatorIsPartOfCurrentSelection(bdLocator);

    Locator[] locators = this.getCurrentSelection();

    // select replaces the whole selection. Entries copied from the current selection keep the
    // default false in selection[], so they are turned off before the new locator, last in the
    // array, is turned on. Example: with current {V1:1, A1:2}, select("A1:3") processes V1:1 off,
    // A1:2 off, then A1:3 on.
    BDLocator[] bdLocators = new BDLocator[locators.length + 1];
    System.arraycopy(locators, 0, bdLocators, 0, locators.length);

    boolean[] selection = new boolean[bdLocators.length];

    bdLocators[bdLocators.length - 1] = bdLocator;
    selection[selection.length - 1] = true;

    boolean returnValue = this.processLocators(bdLocators, selection);

    if (returnValue) {
      Log.info(ENTNAME, "New service component selected for the presentation : "
          + locator.toString());
    }

    this.raiseMediaSelectEvent(returnValue, new Locator[] { locator });
  }

  /**
   * Selects the Service Components described by the specified Locators.
   *
   * @param locators
   *          A list of locators describing components currently in this
   * presentation
   * @throws IllegalArgumentException
   *           if locators is empty
   * @throws NullPointerException
   *           if locators is null
   * @throws InvalidLocatorException
   *           if this selection request is for components not currently in the pres
   * @throws InsufficientResourcesException
   *           if there are currently not enough resources
   *           to select a set of service components to this presentation
   * @throws InvalidServiceComponentException
   *           if locators does not reference exactly one service component
   *           all service components are not consistent with the current selection to which
   *           this MediaSelectContol is restricted
   *
   * @throws SecurityException
   *           in accordance with the JMF security model
   */
  public void select(Locator[] locators) throws InvalidLocatorException,
      InvalidServiceComponentException, InsufficientResourcesException, SecurityException {
    // A null array fails here with NullPointerException from the length access.
    if (locators.length == 0) {
      throw new IllegalArgumentException("Array of locators cannot be empty");
    }

    if (!this.isPlayerStarted()) {
      throw new InsufficientResourcesException(
          "Method select(Locator[]) is invoked while JMF player is not in the Started state");
    }

    // Each kind of check runs over every locator before the next kind starts, so a permission
    // failure on any entry is reported before any type or tag error.
    for (int i = 0; i < locators.length; i++) {

      this.checkPermission(locators[i]);
    }

    for (int i = 0; i < locators.length; i++) {
      this.util.checkIfLocatorIsBDLocator(locators[i]);
    }

    for (int i = 0; i < locators.length; i++) {
      this.checkIfLocatorHasOneServiceComponent((BDLocator) locators[i]);
    }

    for (int i = 0; i < locators.length; i++) {
      this.checkIfLocatorIsPartOfCurrentSelection((BDLocator) locators[i]);
    }

    Locator[] oldLocators = this.getCurrentSelection();

    // Same layout as select(Locator): old entries come first and are left false so they are
    // deselected, followed by the requested locators marked true.
    BDLocator[] mergedLocators = new BDLocator[oldLocators.length + locators.length];
    boolean[] selection = new boolean[oldLocators.length + locators.length];

    System.arraycopy(oldLocators, 0, mergedLocators, 0, oldLocators.length);
    System.arraycopy(locators, 0, mergedLocators, oldLocators.length, locators.length);

    boolean[] selectedItems = new boolean[locators.length];

    for (int i = 0; i < selectedItems.length; i++) {
      selectedItems[i] = true;
    }

    System.arraycopy(selectedItems, 0, selection, oldLocators.length, selectedItems.length);

    boolean returnValue = this.processLocators(mergedLocators, selection);
    if (returnValue) {
      Log.info(ENTNAME, "New service components selected for the presentation : ");
      for (int i = 0; i < locators.length; i++) {
        Log.info(ENTNAME, locators[i].toString());
      }
    }

    this.raiseMediaSelectEvent(returnValue, locators);
  }

  /**
   * Selects all the Service Components associated with the provided locator.
   *
   * @param locator
   *          a Locator describing one component currently in this presentation
   * @throws NullPointerException
   *           if locator is null
   * @throws InvalidServiceComponentException
   *           if the locator argument
   * contains more than the service component
   * @throws InvalidLocatorException
   *           if the specified locator is invalid
   * @throws InsufficientResourcesException
   *           if there are currently not enough resources
   *           to select a set of component to this presentation
   * @throws SecurityException
   *           in accordance with the JMF security model
   */
  public void selectServiceMediaComponents(Locator locator) throws InvalidLocatorException,
      InvalidServiceComponentException, InsufficientResourcesException {

    if (!this.isPlayerStarted()) {
      throw new InsufficientResourcesException(
          "Method selectServiceMediaComponents() is invoked while JMF player is not in the Started state");
    }

    this.checkPermission(locator);

    BDLocator bdLocator = this.util.checkIfLocatorIsBDLocator(locator);
    if (bdLocator.getComponentTags() != null && bdLocator.getComponentTags().length > 0) {
      throw new InvalidServiceComponentException(bdLocator,
          "Locator should not have component tags since it represents a service.");
    }
    // Validate itemlocator
    try {
      this.util.validateLocator(bdLocator);
    } catch (InvalidPlayListException e) {
      throw new InvalidLocatorException(bdLocator, e.getMessage());
    }
    // Check if not the same title,playlist,playitem as the current selection
    this.checkIfLocatorIsPartOfCurrentSelection(bdLocator);

    MediaSelectEvent mediaSelectEvent = null;

    // Each stream type is reset with the Integer.MIN_VALUE request, which setStreamNumber maps to
    // the default stream or language.
    boolean returnValue = this.doSelectAllStreams();
    if (returnValue) {
      mediaSelectEvent = new MediaSelectSucceededEvent(this.getController(),
          new Locator[] { bdLocator });
      Log.info(ENTNAME, "Selected service media component : " + locator.toString());
    } else {
      mediaSelectEvent = new MediaSelectFailedEvent(this.getController(),
          new Locator[] { bdLocator });
    }

    synchronized (this.listenerLock) {
      this.xletListenerManager.dispatchEvent(mediaSelectEvent);
    }
  }

  /**
   * Holds eventLock across all five stream types. It walks NATIVE_STREAM_TYPES in order and stops
   * at the first type not confirmed by a native event within EVENT_WAIT_TIME. The control takes
   * the native events meanwhile, with or without xlet listeners.
   */
  private boolean doSelectAllStreams() {
    synchronized (this.eventLock) {
      this.nativeListenerManager.addListener(this);
      try {
        for (int i = 0; i < NATIVE_STREAM_TYPES.length; ++i) {
          if (!this.doSetStreamNumberAndWait(NATIVE_STREAM_TYPES[i], Integer.MIN_VALUE)) {
            return false;
          }
        }
      } finally {
        // Deregister from native MediaSelect events, unless xlet listeners still take them
        synchronized (this.listenerLock) {
          if (!this.xletListenerManager.hasListeners()) {
            this.nativeListenerManager.removeListener(this);
          }
        }
      }
    }

    return true;
  }

  /**
   * When the stream number is accepted, the stream is enabled natively and the thread waits for
   * the matching native event.
   */
  private boolean doSetStreamNumberAndWait(int streamType, int streamNumber) {
    // Each stream type waits for its own event.
    this.eventReceived = false;
    boolean isSuccessful = this.setStreamNumber(streamType, streamNumber);

    if (isSuccessful) {

      this.waitingForEvent = true;
      this.streamTypeSelected = streamType;
      this.nativeSetStreamState(streamType, true);

      this.waitForNativeEvent();
    }

    return this.eventReceived;

  }

  /**
   * Called by the listener manager for each registered listener; only MediaSelectListeners and
   * MediaSelectEvents pass through it.
   */
  public void transmitEvent(EventListener eventListener, EventObject event) {
    ((MediaSelectListener) eventListener).selectionComplete((MediaSelectEvent) event);
  }

  /**
   * Handles a native media select event: either completes a pending stream selection
   * or notifies the listeners of the changed stream.
   *
   * @param mediaSelectEvent
   *          the native event
   */
  public void mediaChange(MediaSelectNativeEvent mediaSelectEvent) {
    // Runs on the native event thread. It blocks while a request holds eventLock outside of wait,
    // and gets the lock while the requesting thread is inside eventLock.wait.
    synchronized (this.eventLock) {
      // getStreamNumber() on the native event carries one of the NATIVE_STREAM_TYPE values, as the
      // switch below shows. Only an event for the stream type being waited on ends the wait. Any
      // other event, even during a wait, is reported to the listeners.
      if (this.waitingForEvent && this.streamTypeSelected == mediaSelectEvent.getStreamNumber()) {
        this.eventReceived = true;
        this.eventLock.notify();
      } else {
        if (!this.isPlayerActive()) {
          // Ignore event if player doesn't exist
          return;
        }

        BDLocator currentBaseLocator = this.getCurrentBaseLocator();

        if (currentBaseLocator == null) {
          return;
        }

        // Build the locator of the changed stream, unless it is at its default (unselected) number
        BDLocator locator = null;
        int currentStreamNumber = 0;

        switch (mediaSelectEvent.getStreamNumber()) {
          case NATIVE_STREAM_TYPE_V1:

            break;
          case NATIVE_STREAM_TYPE_V2:
            currentStreamNumber = this.util.getCurrentSecondaryVideoStreamId();
            if (currentStreamNumber != DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER) {
              locator = this.util.constructNewBDLocator(currentBaseLocator, "V2:"
                  + currentStreamNumber);
            }
            break;
          case NATIVE_STREAM_TYPE_A1:
            currentStreamNumber = this.util.getCurrentPrimaryAudioStreamId();
            if (currentStreamNumber != DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER) {
              locator = this.util.constructNewBDLocator(currentBaseLocator, "A1:"
                  + currentStreamNumber);
            }
            break;
          case NATIVE_STREAM_TYPE_A2:
            currentStreamNumber = this.util.getCurrentSecondaryAudioStreamId();
            if (currentStreamNumber != DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER) {
              locator = this.util.constructNewBDLocator(currentBaseLocator, "A2:"
                  + currentStreamNumber);
            }
            break;
          case NATIVE_STREAM_TYPE_P:
            currentStreamNumber = this.util.getCurrentSubtitlingStreamId();
            if (currentStreamNumber != DEFAULT_SUBT_STREAM_NUMBER) {
              locator = this.util.constructNewBDLocator(currentBaseLocator, "P:"
                  + currentStreamNumber);
            }
            break;
          default:

            break;
        }
        // For V1 and unknown types the locator stays null, so listeners receive an array holding
        // one null element.
        this.raiseMediaSelectEvent(mediaSelectEvent.getState(), new Locator[] { locator });
      }
    }
  }

  /**
   * Release the references to objects to prevents memory leaks.
   */
  public void destroy() {
    // After destroy the managers are null. raiseMediaSelectEvent checks for that and drops the
    // event.
    synchronized (this.listenerLock) {
      this.xletListenerManager.removeListeners();
      this.nativeListenerManager.removeListener(this);
      this.nativePrimaryAudioListenerManager.removeListener(this);
      this.nativePipListenerManager.removeListener(this);
      this.nativeSecondaryAudioListenerManager.removeListener(this);

      this.xletListenerManager = null;
      this.nativeListenerManager = null;
      this.nativePrimaryAudioListenerManager = null;
      this.nativePipListenerManager = null;
      this.nativeSecondaryAudioListenerManager = null;
    }
  }

  /**
   * bdLocators and selection are parallel arrays; selection[i] says whether bdLocators[i] is
   * turned on or off. Entries run in order and stop at the first failure, and entries already
   * processed stay applied.
   */
  public boolean processLocators(BDLocator[] bdLocators, boolean[] selection) {
    synchronized (this.eventLock) {
      this.eventReceived = false;

      // Register for native MediaSelect events
      this.nativeListenerManager.addListener(this);

      // The registration above makes native answers reach mediaChange while
      // processLocatorComponent waits. The finally block removes it on every exit path, including
      // exceptions, unless xlet listeners hold it.
      try {
        // Process each given Locator in turn, stopping at the first failure
        for (int i = 0; i < bdLocators.length; ++i) {
          if (!this.processLocator(bdLocators[i], selection[i])) {
            return false;
          }
        }

        return true;
      } finally {
        // Deregister from native MediaSelect events, unless xlet listeners still take them
        synchronized (this.listenerLock) {
          if (!this.xletListenerManager.hasListeners()) {
            this.nativeListenerManager.removeListener(this);
          }
        }
      }
    }
  }

  /**
   * Always reports success. The locator is null when primary audio is at its default number or
   * disabled natively.
   */
  public void primaryAudioStreamChanged(PrimaryAudioStreamChangedNativeEvent primaryAudioEvent) {
    if (!this.isPlayerActive()) {
      // Ignore event if player doesn't exist
      return;
    }

    BDLocator currentBaseLocator = this.getCurrentBaseLocator();

    if (currentBaseLocator == null) {
      return;
    }

    // Determine listener's current stream number
    BDLocator locator = null;

    int currentStreamNumber = this.util.getCurrentPrimaryAudioStreamId();
    if (currentStreamNumber != DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER
        && this.nativeGetStreamState(NATIVE_STREAM_TYPE_A1)) {
      locator = this.util.constructNewBDLocator(currentBaseLocator, "A1:" + currentStreamNumber);
    }

    this.raiseMediaSelectEvent(true, new Locator[] { locator });
  }

  /**
   * Always reports success. The locator is null when secondary audio is at its default number or
   * disabled natively.
   */
  public void secondaryAudioStreamChanged(SecondaryAudioStreamChangedNativeEvent secondryAudioEvent) {
    if (!this.isPlayerActive()) {
      // Ignore event if player doesn't exist
      return;
    }

    BDLocator currentBaseLocator = this.getCurrentBaseLocator();

    if (currentBaseLocator == null) {
      return;
    }

    // Determine listener's current stream number
    BDLocator locator = null;

    int currentStreamNumber = this.util.getCurrentSecondaryAudioStreamId();
    if (currentStreamNumber != DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER
        && this.nativeGetStreamState(NATIVE_STREAM_TYPE_A2)) {
      locator = this.util.constructNewBDLocator(currentBaseLocator, "A2:" + currentStreamNumber);
    }

    this.raiseMediaSelectEvent(true, new Locator[] { locator });
  }

  /**
   * Always reports success. The locator is null when secondary video is at its default number or
   * disabled natively.
   */
  public void piPStatusChange(PiPStatusNativeEvent event) {

    if (!this.isPlayerActive()) {
      // Ignore event if player doesn't exist
      return;
    }

    BDLocator currentBaseLocator = this.getCurrentBaseLocator();

    if (currentBaseLocator == null) {
      return;
    }

    // Determine listener's current stream number
    BDLocator locator = null;

    int currentStreamNumber = this.util.getCurrentSecondaryVideoStreamId();
    if (currentStreamNumber != DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER
        && this.nativeGetStreamState(NATIVE_STREAM_TYPE_V2)) {
      locator = this.util.constructNewBDLocator(currentBaseLocator, "V2:" + currentStreamNumber);
    }

    this.raiseMediaSelectEvent(true, new Locator[] { locator });
  }

  private boolean processLocator(BDLocator bdLocator, boolean selection) {
    String locatorComponentTags[] = bdLocator.getComponentTags();

    // Process each component of the Locator
    for (int j = 0; j < locatorComponentTags.length; ++j) {
      if (!this.processLocatorComponent(locatorComponentTags[j], selection)) {
        return false;
      }
    }

    return true;
  }

  private boolean processLocatorComponent(String locatorComponentKey, boolean selection) {
    // A component tag has the form "A1:3". The tokenizer drops the colon from the first token, so
    // ":" is put back to match the keys in convertComponentKeyToStreamType. A tag without a number
    // throws NoSuchElementException, and a non-numeric number throws NumberFormatException.
    StringTokenizer locatorComponentTokenizer = new StringTokenizer(locatorComponentKey, ":");

    int nativeStreamType = this.convertComponentKeyToStreamType(locatorComponentTokenizer
        .nextToken() + ":");
    int streamNumber = new Integer(locatorComponentTokenizer.nextToken()).intValue();

    // The stream number is only pushed when turning a stream on, and only when the stream is
    // unselected or on a different number. A number the play item lacks is refused.
    if (selection && this.needsStreamNumberToBeSet(nativeStreamType, streamNumber)
        && !this.setStreamNumber(nativeStreamType, streamNumber)) {
      return false;
    }

    // Written while eventLock is held (taken in processLocators), so mediaChange sees them once
    // waitForNativeEvent releases the lock.
    this.waitingForEvent = true;
    this.streamTypeSelected = nativeStreamType;

    // Set selection status of stream
    if (selection != this.nativeGetStreamState(nativeStreamType)) {
      this.nativeSetStreamState(nativeStreamType, selection);

      // Wait for MediaSelectEvent to be received, but only if the player
      // is in the started state (600).
      if (this.getController().getState() == Controller.Started) {
        this.waitForNativeEvent();

        // Reset after reading so the next component in the same processLocators call does not see
        // an earlier success.
        boolean result = this.eventReceived;
        this.eventReceived = false;

        return result;
      }
    }

    // Also reached when the controller is not Started (600). In that case the native state has
    // been changed, but success is reported without waiting for confirmation. No wait is pending
    // then, so the next native event for this stream type goes to the listeners.
    this.waitingForEvent = false;
    this.streamTypeSelected = -1;
    return true;
  }

  /**
   * Dispatches under listenerLock, so it cannot run at the same time as adding or removing
   * listeners, or as destroy.
   */
  private void raiseMediaSelectEvent(boolean succeeded, Locator[] locators) {
    synchronized (this.listenerLock) {
      MediaSelectEvent mediaSelectEvent = null;
      if (succeeded) {
        mediaSelectEvent = new MediaSelectSucceededEvent(this.getController(), locators);
      } else {
        mediaSelectEvent = new MediaSelectFailedEvent(this.getController(), locators);
      }

      if (this.xletListenerManager != null) {
        this.xletListenerManager.dispatchEvent(mediaSelectEvent);
      }
    }
  }

  /**
   * Must be called while holding eventLock, since Object.wait requires the monitor; both callers
   * reach it inside synchronized (eventLock). The wait releases the lock so mediaChange can enter
   * and set eventReceived.
   */
  private void waitForNativeEvent() {
    long waitTime = EVENT_WAIT_TIME;
    long startWaitTime = -1;

    try {
      // Waiting again for the time left covers early or spurious wakeups. With EVENT_WAIT_TIME
      // 1000 and a wakeup after 300 ms without the event, it waits up to 700 ms more. A value of
      // zero or less skips waiting entirely.
      while (waitTime > 0 && !this.eventReceived) {
        startWaitTime = System.currentTimeMillis();

        this.eventLock.wait(waitTime);
        waitTime -= (System.currentTimeMillis() - startWaitTime);
      }
    } catch (InterruptedException ie) {
      // Catching the interrupt clears the thread's interrupted status. The method then returns as
      // if the wait had timed out, with eventReceived left as it was.
      Log.error(ENTNAME, "Thread interrupted: " + ie.getMessage());
    }

    // Clearing the pending state makes later native events for this stream type go to the xlet
    // listeners instead of ending a wait.
    this.waitingForEvent = false;
    this.streamTypeSelected = -1;
  }

  /**
   * Returns true when the current stream is at its default (unselected) number or differs from the
   * request. Example: current A1 255 with request 2 gives true; current A1 2 with request 2 gives
   * false.
   */
  private boolean needsStreamNumberToBeSet(int streamType, int streamNumber) {
    boolean notSet = false;

    switch (streamType) {
      case NATIVE_STREAM_TYPE_V1:
        int primaryVideoStreamNumber = this.util.getCurrentPrimaryVideoStreamId();

        // DEFAULT_PRIMARY_VIDEO_STREAM_NUMBER is 1, so a current V1 stream of 1 always counts as
        // needing to be set.
        if (DEFAULT_PRIMARY_VIDEO_STREAM_NUMBER == primaryVideoStreamNumber
            || streamNumber != primaryVideoStreamNumber) {
          notSet = true;
        }
        break;
      case NATIVE_STREAM_TYPE_V2:
        int secondaryVideoStreamNumber = this.util.getCurrentSecondaryVideoStreamId();

        if (DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER == secondaryVideoStreamNumber
            || streamNumber != secondaryVideoStreamNumber) {
          notSet = true;
        }
        break;
      case NATIVE_STREAM_TYPE_A1:
        int primaryAudioStreamNumber = this.util.getCurrentPrimaryAudioStreamId();

        if (DEFAULT_PRIMARY_AUDIO_STREAM_NUMBER == primaryAudioStreamNumber
            || streamNumber != primaryAudioStreamNumber) {
          notSet = true;
        }
        break;
      case NATIVE_STREAM_TYPE_A2:
        int secondaryAudioStreamNumber = this.util.getCurrentSecondaryAudioStreamId();

        if (DEFAULT_SECONDARY_AUDIO_STREAM_NUMBER == secondaryAudioStreamNumber
            || streamNumber != secondaryAudioStreamNumber) {
          notSet = true;
        }
        break;
      case NATIVE_STREAM_TYPE_P:
        int subtitleStreamNumber = this.util.getCurrentSubtitlingStreamId();

        if (DEFAULT_SUBT_STREAM_NUMBER == subtitleStreamNumber || streamNumber != subtitleStreamNumber) {
          notSet = true;
        }
        break;
      default:
        // Never reached
        break;
    }
    return notSet;
  }

  /**
   * Integer.MIN_VALUE is the reset-to-default request: secondary video gets
   * DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER, while the audio and subtitle controls select their
   * default language. Returns false for an unknown type, or when the control refuses with
   * NotAuthorizedException or StreamNotAvailableException.
   */
  private boolean setStreamNumber(int streamType, int streamNumber) {

    try {
      // Select the specified stream number
      switch (streamType) {
        // V1 reports success without changing anything, so callers still go on to set its native
        // state.
        case NATIVE_STREAM_TYPE_V1:
          // PrimaryVideoControl.selectStreamNumber(streamNumber) is ignored, so silently ignore this request.

          break;
        case NATIVE_STREAM_TYPE_V2:

          // Controls are looked up from the controller on first use and cached in the fields for
          // later calls.
          if (this.pipControl == null) {
            this.pipControl = (PiPControl) this.getController().getControl(PiPControl.class.getName());
          }

          if (streamNumber == Integer.MIN_VALUE) {
            // if parameter is Integer.MIN_VALUE, set invalid value (0x00FF)
            streamNumber = DEFAULT_SECONDARY_VIDEO_STREAM_NUMBER;

          }
          /**
           * 1.selects the indicated secondary video stream. 2.without the PiP mode being turned ON,
           * only holds the selected condition.
           */

          this.pipControl.selectStreamNumber(streamNumber);

          break;
        case NATIVE_STREAM_TYPE_A1:
          if (this.primaryAudioControl == null) {
            this.primaryAudioControl = (PrimaryAudioControl) this.getController().getControl(
                PrimaryAudioControl.class.getName());
          }
          if (streamNumber == Integer.MIN_VALUE) {
            /** When un-supported target is set, may select default language. */
            this.primaryAudioControl.selectDefaultLanguage();
          } else {
            this.primaryAudioControl.selectStreamNumber(streamNumber);
          }

          break;
        case NATIVE_STREAM_TYPE_A2:
          if (this.secondaryAudioControl == null) {
            this.secondaryAudioControl = (SecondaryAudioControl) this.getController().getControl(
                SecondaryAudioControl.class.getName());
          }
          if (streamNumber == Integer.MIN_VALUE) {
            /** When un-supported target is set, may select default language. */
            this.secondaryAudioControl.selectDefaultLanguage();
          } else {
            this.secondaryAudioControl.selectStreamNumber(streamNumber);
          }

          break;
        case NATIVE_STREAM_TYPE_P:
          if (this.subtitlingControl == null) {
            this.subtitlingControl = (SubtitlingControl) this.getController().getControl(
                SubtitlingControl.class.getName());
          }
          if (streamNumber == Integer.MIN_VALUE) {
            /** When un-supported target is set, may select default language. */
            this.subtitlingControl.selectDefaultLanguage();
          } else {
            this.subtitlingControl.selectStreamNumber(streamNumber);
          }

          break;
        default:
          return false;
      }

      return true;
    } catch (NotAuthorizedException nae1) {
      Log.debug(ENTNAME, "setStreamNumber(): " + nae1);
    }

    catch (StreamNotAvailableException snae1) {
      Log.debug(ENTNAME, "setStreamNumber(): " + snae1);
    }
    return false;
  }

  /**
   * Keys keep their trailing colon. "A1:" gives 2 and "P:" gives 4; anything else gives -1, which
   * setStreamNumber rejects.
   */
  private int convertComponentKeyToStreamType(String componentKey) {
    if ("A1:".equals(componentKey)) {
      return NATIVE_STREAM_TYPE_A1;
    }

    if ("A2:".equals(componentKey)) {
      return NATIVE_STREAM_TYPE_A2;
    }

    if ("V1:".equals(componentKey)) {
      return NATIVE_STREAM_TYPE_V1;
    }

    if ("V2:".equals(componentKey)) {
      return NATIVE_STREAM_TYPE_V2;
    }

    if ("P:".equals(componentKey)) {
      return NATIVE_STREAM_TYPE_P;
    }

    return -1;
  }

  // TODO: Check if all locator versions of titlenumber, playListId and playItemId are valid and within range

  private void checkIfLocatorIsPartOfCurrentSelection(BDLocator bdLocator)
      throws InvalidServiceComponentException {
    // Title, playlist and play item values of -1 mean unspecified and match anything. A locator
    // naming playlist 5 passes only while playlist 5 is current.
    if (!bdLocator.isPlayListItem()) {
      throw new InvalidServiceComponentException(bdLocator,
          "Locator does not refer to a playlist or playitem");
    }

    if (bdLocator.getTitleNumber() != -1
        && bdLocator.getTitleNumber() != this.util.getCurrentTitleNumber()) {
      throw new InvalidServiceComponentException(bdLocator,
          "Locator is not part of the current selection to which this MediaSelectContol is restricted");
    }

    if (bdLocator.getPlayListId() != -1
        && bdLocator.getPlayListId() != this.util.getCurrentPlayListId()) {
      throw new InvalidServiceComponentException(bdLocator,
          "Locator is not part of the current selection to which this MediaSelectContol is restricted");
    }

    if (bdLocator.getPlayItemId() != -1
        && bdLocator.getPlayItemId() != this.util.getCurrentPlayItemId()) {
      throw new InvalidServiceComponentException(bdLocator,
          "Locator is not part of the current selection to which this MediaSelectContol is restricted");
    }
  }

  /**
   * Returns true only when the first component tag names a component of the current play item,
   * that stream type is enabled natively and its current number is the tag's. A null play item, or
   * a locator with no tags, gives false.
   */
  private boolean checkIfServiceComponentIsPartOfCurrentSelection(BDLocator bdLocator) {
    // Get current title
    TitleImpl title = this.util.getTitle(this.util.getCurrentTitleNumber());

    // Get current playlist
    PlayListImpl playList = this.util.getPlayList(title, this.util.getCurrentPlayListId());

    // Get current playitem
    PlayItemImpl playItem = this.util.getPlayItem(playList, this.util.getCurrentPlayItemId());

    // Check if current selection has the components of the given bdlocator
    // current selection title, playlist, playitem parameters are already equal to current ones
    String[] locatorComponents = bdLocator.getComponentTags();
    Object titleComponent = null;

    if (playItem != null && locatorComponents != null && locatorComponents.length > 0) {
      titleComponent = this.util.getTitleComponent(playItem, locatorComponents[0]);
    }

    if (titleComponent == null) {
      // Component is not currently being played
      return false;
    } else {
      // Determine the stream type of the component
      StringTokenizer locatorComponentTokenizer = new StringTokenizer(
          bdLocator.getComponentTags()[0], ":");

      int nativeStreamType = this.convertComponentKeyToStreamType(locatorComponentTokenizer
          .nextToken() + ":");

      // Check if component is selected, with the same stream number
      if (nativeStreamType >= 0) {
        int streamNumber = Integer.parseInt(locatorComponentTokenizer.nextToken());
        return this.nativeGetStreamState(nativeStreamType)
            && (nativeStreamType == NATIVE_STREAM_TYPE_V1
                ? streamNumber == this.util.getCurrentPrimaryVideoStreamId()
                : !this.needsStreamNumberToBeSet(nativeStreamType, streamNumber));
      }
    }

    return false;
  }

  /**
   * Exactly one component tag is required; null and empty tag arrays are rejected alike.
   */
  private void checkIfLocatorHasOneServiceComponent(BDLocator bdLocator)
      throws InvalidServiceComponentException {
    if (bdLocator.getComponentTags() == null || bdLocator.getComponentTags().length == 0) {
      throw new InvalidServiceComponentException(bdLocator,
          "Locator should have a component tag since it represents a service component.");
    }

    if (bdLocator.getComponentTags().length > 1) {
      throw new InvalidServiceComponentException(bdLocator,
          "Locator should only have one component tag since it represents a service component.");
    }
  }

  /**
   * Returns a Locator containing the current Title, PlayList,
   * and PlayItem identifiers.
   *
   * @return the new BDLocator
   */
  private BDLocator getCurrentBaseLocator() {
    // Get current title
    TitleImpl title = this.util.getTitle(this.util.getCurrentTitleNumber());

    // Get current playlist
    PlayListImpl currentPlayList = this.util.getPlayList(title, this.util.getCurrentPlayListId());

    Log.debug(ENTNAME, "currentPlayList=" + currentPlayList + ", current play item id="
        + this.util.getCurrentPlayItemId());
    // Get current playitem
    PlayItemImpl currentPlayItem = this.util.getPlayItem(currentPlayList,
        this.util.getCurrentPlayItemId());
    // Without a current play item the locator carries -1 for the play item, leaving it
    // unspecified.
    int currentPlayItemId = (currentPlayItem == null ? -1 : currentPlayItem.getPlayItemId());
    try {
      return new BDLocator(null, title.getNumber(), currentPlayList.getId(), currentPlayItemId,
          -1, null);
    } catch (org.davic.net.InvalidLocatorException e) {
      Log.error(ENTNAME, e, "Unable to construct BDLocator");
      // Callers treat null as no current presentation and report nothing.
      return null;
    }
  }

  private void checkPermission(Locator locator) throws SecurityException {
    // AccessController.checkPermission throws AccessControlException, a subclass of
    // SecurityException, when the caller lacks a MediaSelectPermission for this locator.
    AccessController.checkPermission(new MediaSelectPermission(locator));
  }

  /**
   * streamType is one of the NATIVE_STREAM_TYPE values. A change made here is answered later
   * through mediaChange, which the waits in this class depend on.
   */
  private native int nativeSetStreamState(int streamType, boolean selected);

  private native boolean nativeGetStreamState(int streamType);

}
