package org.dvb.dsmcc;

import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dsmcc.BDManifest;
import com.philips.bluray.io.dsmcc.DSMCCObjectRegistry;
import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.security.SignatureController;
import com.philips.util.listener.CleanListenerManager;
import com.philips.util.listener.ListenerAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.EventListener;
import java.util.EventObject;

import org.dvb.application.AppID;

public class DSMCCObject extends File
{
  private static final String ENTNAME;

  static
  {
    // Native initialization runs once when the class loads, before any native load or abort.
    initIDs();
    ENTNAME = DSMCCObject.class.getName();
  }

  private DSMCCObject source = this;
  private boolean isStream = false;
  private boolean isStreamEvent = false;
  private boolean objectKindKnown = false;

  protected byte[] dataPointer = null;
  final StateObject stateObject = new StateObject();

  private JarInfo jarInfo = null;
  private int jarFileId = -1;
  private final Object syncLoadLock = new Object();
  private Object syncLoadResult = null;
  private final Object loadDirEntryLock = new Object();

  private CleanListenerManager loadListenerManager = null;

  LoadThread loadThread = null;

  DSMCCObject parentDirDSMCCObject = null;

  AppID appID = AppInfo.getAppId();

  private String discID = null;

  private final class LoadThread extends Thread
  {
    private LoadThread(String name)
    {
      super(name);
    }

    public void run()
    {
      boolean startNativeLoad = true;

      AsynchronousLoadingEvent lastEvent = null;
      Object result = null;

      // The abort check and the switch to STATE_NATIVE_LOADING happen under one lock. So abort()
      // either stops the load here, before nLoad starts, or it sees STATE_NATIVE_LOADING and calls
      // nAbort.
      synchronized (stateObject)
      {
        if (stateObject.state != StateObject.STATE_ABORTING)
        {
          stateObject.state = StateObject.STATE_NATIVE_LOADING;
        }
        else
        {
          startNativeLoad = false;
        }
      }

      try
      {
        if (startNativeLoad)
        {
          nLoad(absPath);
          // This object is registered, under the app id captured when the requesting object was
          // created (the one that loadDirectoryEntry was called on, for a parent directory).
          DSMCCObjectRegistry.getInstance().register(DSMCCObject.this, source.appID);
          lastEvent = new SuccessEvent(source);
          result = lastEvent;
        }
        else
        {
          result = new InterruptedIOException("Loading aborted");
          lastEvent = new LoadingAbortedEvent(source);
        }
      }
      catch (InvalidFormatException e)
      {
        result = e;
        lastEvent = new InvalidFormatEvent(source);
      }
      catch (MPEGDeliveryException e)
      {
        result = e;
        lastEvent = new MPEGDeliveryErrorEvent(source);
      }
      catch (ServerDeliveryException e)
      {
        result = e;
        lastEvent = new ServerDeliveryErrorEvent(source);
      }
      catch (InvalidPathNameException e)
      {
        result = e;
        lastEvent = new InvalidPathnameEvent(source);
      }
      catch (NotEntitledException e)
      {
        result = e;
        lastEvent = new NotEntitledEvent(source);
      }
      catch (ServiceXFRException e)
      {
        result = e;
        lastEvent = new ServiceXFRErrorEvent(source);
      }
      catch (InsufficientResourcesException e)
      {
        result = e;
        lastEvent = new InsufficientResourcesEvent(source);
      }
      catch (InterruptedIOException e)
      {
        result = e;
        lastEvent = new LoadingAbortedEvent(source);
      }
      finally
      {
        // State, result, dispatch and notifyAll run in this order under the state lock. A
        // synchronousLoad waiter therefore wakes with syncLoadResult set and the listeners already
        // called. Listeners run while this lock is held and are removed after one dispatch, so
        // each fires once per load.
        synchronized (stateObject)
        {
          stateObject.state = (lastEvent instanceof SuccessEvent) ? StateObject.STATE_LOADED
              : StateObject.STATE_UNLOADED;
          // This is set before dispatch. The synchronousLoad listener only fills an empty result,
          // so it keeps this exception instead of replacing it with the event.
          syncLoadResult = result;
          loadListenerManager.dispatchEvent(lastEvent);
          loadListenerManager.removeListeners();
          stateObject.notifyAll();
        }
      }
    }
  }

  /**
   * Constructor.
   *
   * @param name The path to a file.
   */
  public DSMCCObject(String name)
  {
    super(name);
  }

  /**
   * Constructor.
   *
   * @param parent The path to the parent directory.
   * @param child The filename of the file separated by /.
   */
  public DSMCCObject(String parent, String child)
  {
    super(parent, child);
  }

  /**
   * Constructor.
   *
   * @param parent The parent directory object.
   * @param child The filename of the file separated by /.
   */
  public DSMCCObject(DSMCCObject parent, String child)
  {
    super(parent, child);
  }

  /**
   * Returns whether the indicated object is loaded.
   *
   * @return true if the object is loaded, false otherwise.
   */
  public boolean isLoaded()
  {
    boolean loaded = false;

    synchronized (stateObject)
    {
      loaded = (stateObject.state == StateObject.STATE_LOADED);
    }

    return loaded;
  }

  /**
   * Returns true for those files that the JAR manifest declares as stream or stream event objects.
   * Returns false otherwise, including when the manifest is not available.
   *
   * @return true or false.
   */
  public boolean isStream()
  {
    // Reading the kind triggers manifest processing. Without a loaded manifest this returns false
    // and the kind stays unknown.
    processManifest();
    return isStream || isStreamEvent;
  }

  /**
   * This method shall return true for those files that represent stream events.
   *
   * @return true or false.
   */
  public boolean isStreamEvent()
  {
    processManifest();
    return isStreamEvent;
  }

  /**
   * This method determines whether the kind of the object is known.
   *
   * Initially the object kind is not known when the object is created. It becomes known once the
   * manifest of the JAR file has been processed.
   *
   * @return true if the kind of the object is known and false otherwise.
   */
  public boolean isObjectKindKnown()
  {
    processManifest();
    return objectKindKnown;
  }

  private void getJarInfo()
  {
    // Called for its side effect of filling the cached absPath.
    getAbsolutePath();

    int idstart;

    if (discID == null)
    {
      discID = PathFactory.getDiscIDFromPath(absPath);
    }

    Log.debug(ENTNAME, "getJarInfo; absPath = " + absPath + " discId = " + discID);

    // JAR info is resolved only for paths on the last disc. Otherwise jarInfo keeps its value,
    // possibly null, and the object kind stays unknown.
    if (AppInfo.getInstance().getLastDisc().equals(discID))
    {
      if (jarFileId == -1)
      {
        // the five digit JAR file id follows the mount point prefix and a 32 character segment
        idstart = JarInfo.MOUNT_POINT_PREFIX.length() + 32 + 1;
        // With a prefix of length P, the id is characters P+33 to P+37. The path must be at least
        // P+38 characters long and those five characters must be digits, or substring or parseInt
        // throws. The id is parsed once and then cached.
        jarFileId = Integer.parseInt(absPath.substring(idstart, idstart + 5));
      }

      JarInfo actualJarInfo = JarInfoManager.getJarInfo(jarFileId);
      // A different JarInfo replaces the cached one only once its manifest is loaded. Clearing
      // objectKindKnown makes processManifest read the new manifest.
      if (jarInfo == null || (jarInfo != actualJarInfo && actualJarInfo.getManifest() != null))
      {
        jarInfo = actualJarInfo;
        objectKindKnown = false;
      }

      Log.debug(ENTNAME, "JarInfo = " + jarInfo + "actualJarInfo = " + actualJarInfo);
      Log.debug(ENTNAME, "objectKindKnown = " + objectKindKnown + "; isStreamEvent = " + isStreamEvent);
    }
    else
    {
      Log.info(ENTNAME, "Disc ID = " + discID + " does not match last discId = " + AppInfo.getInstance().getLastDisc());
    }
  }

  final synchronized void loadManifest()
  {
    if (!isManifestLoaded())
    {
      if (jarInfo != null)
      {
        jarInfo.loadManifest();
      }
    }
  }

  private void processManifest()
  {
    if (isManifestLoaded())
    {
      if (!objectKindKnown)
      {
        BDManifest manifest = jarInfo.getManifest();
        // This is set before the lookups, so the kind is read once per manifest. getJarInfo clears
        // it when the JarInfo changes.
        objectKindKnown = true;
        
        // entry name inside the JAR starts after the JAR file id and its separator
        int idExtractionStartIndex = JarInfo.MOUNT_POINT_PREFIX.length() + 32 + 1 + 5 + 1;
        String absolutePath = getAbsolutePath();
        // Following the layout above, the name starts at P+39, after the 5-digit id at P+33 and
        // one separator.
        String name = absolutePath.substring(idExtractionStartIndex);
        
        isStream = manifest.isStream(name);

        isStreamEvent = manifest.isStreamEvent(name);
      }
    }
  }

  private boolean isManifestLoaded()
  {
    boolean manifestLoaded;

    getJarInfo();

    if (jarInfo != null && jarInfo.getManifest() != null)
    {
      manifestLoaded = true;
    }
    else
    {
      manifestLoaded = false;
    }

    return manifestLoaded;
  }

  /**
   * Loads the indicated object and waits until loading has completed.
   *
   * @exception InvalidFormatException The object has an invalid format.
   * @exception InterruptedIOException Loading was aborted.
   * @exception MPEGDeliveryException Loading failed with an MPEG delivery error.
   * @exception ServerDeliveryException Loading failed with a server delivery error.
   * @exception InvalidPathNameException The object path is invalid.
   * @exception NotEntitledException The requesting application is not entitled to access the
   *            object.
   * @exception ServiceXFRException The object is carried by another service.
   * @exception InsufficientResourcesException The object could not be loaded because of a resource
   *            shortage.
   */
  public void synchronousLoad() throws InvalidFormatException, InterruptedIOException,
      MPEGDeliveryException, ServerDeliveryException, InvalidPathNameException, NotEntitledException,
      ServiceXFRException, InsufficientResourcesException
  {
    // Synchronous loads on this object run one at a time, so one call cannot reset syncLoadResult
    // while another is waiting on it.
    synchronized (syncLoadLock)
    {
      synchronized (stateObject)
      {
        syncLoadResult = null;

        asynchronousLoad(new AsynchronousLoadingEventListener()
        {
          public void receiveEvent(AsynchronousLoadingEvent event)
          {
            if (syncLoadResult == null)
            {
              syncLoadResult = event;
            }
          }
        });

        // wait() releases the state lock so the load thread can reach its finally block. If the
        // object is already loaded, asynchronousLoad has filled the result at once and no wait
        // happens. Interrupts are ignored and waiting goes on.
        while (syncLoadResult == null)
        {
          try
          {
            stateObject.wait();
          }
          catch (InterruptedException e)
          {
          }
        }

      }

      // Only exceptions are rethrown; an event result returns normally.
      if (syncLoadResult instanceof InvalidFormatException)
      {
        throw (InvalidFormatException) syncLoadResult;
      }

      if (syncLoadResult instanceof InterruptedIOException)
      {
        throw (InterruptedIOException) syncLoadResult;
      }

      if (syncLoadResult instanceof MPEGDeliveryException)
      {
        throw (MPEGDeliveryException) syncLoadResult;
      }

      if (syncLoadResult instanceof ServerDeliveryException)
      {
        throw (ServerDeliveryException) syncLoadResult;
      }

      if (syncLoadResult instanceof InvalidPathNameException)
      {
        throw (InvalidPathNameException) syncLoadResult;
      }

      if (syncLoadResult instanceof NotEntitledException)
      {
        throw (NotEntitledException) syncLoadResult;
      }

      if (syncLoadResult instanceof InsufficientResourcesException)
      {
        throw (InsufficientResourcesException) syncLoadResult;
      }

      if (syncLoadResult instanceof ServiceXFRException)
      {
        throw (ServiceXFRException) syncLoadResult;
      }
    }
  }

  /**
   * Starts loading the indicated object asynchronously from the service.
   *
   * @param eventlistener_ The listener of the load.
   * @throws InvalidPathNameException The file does not exist or its JAR is not mounted.
   */
  public void asynchronousLoad(AsynchronousLoadingEventListener eventlistener_)
      throws InvalidPathNameException
  {
    synchronized (stateObject)
    {
      if (stateObject.state != StateObject.STATE_LOADED)
      {
        boolean newLoadRequest;

        // A new request waits until an abort finishes, so it is not merged into the load being
        // aborted. The finishing LoadThread's notifyAll ends this wait.
        while (stateObject.state == StateObject.STATE_ABORTING)
        {
          try
          {
            stateObject.wait();
          }
          catch (InterruptedException e)
          {
          }
        }

        // If a load is already running, the listener joins it and no second thread starts.
        newLoadRequest = stateObject.state != StateObject.STATE_LOADING
            && stateObject.state != StateObject.STATE_NATIVE_LOADING;

        String absolutePath = getAbsolutePath();
        // Only existing objects under the JAR mount point can be loaded. The manifest is loaded
        // before the check that the JAR is mounted.
        if (absolutePath.startsWith(JarInfo.MOUNT_POINT_PREFIX) && exists())
        {
          loadManifest();

          if (jarInfo != null && jarInfo.isMounted())
          {
            // The manager is created on first use and kept; its listeners are removed after each
            // dispatch.
            if (loadListenerManager == null)
            {
              loadListenerManager = new CleanListenerManager(new ListenerAdapter()
              {
                public void transmitEvent(EventListener listener, EventObject event)
                {
                  ((AsynchronousLoadingEventListener) listener).receiveEvent((AsynchronousLoadingEvent) event);
                }
              });
            }

            loadListenerManager.addListener(eventlistener_);

            if (newLoadRequest)
            {
              stateObject.state = StateObject.STATE_LOADING;

              loadThread = new LoadThread(getClass().getName());
              loadThread.start();
            }
          }
          else
          {
            throw new InvalidPathNameException("ServiceDomain is not in an attached state");
          }
        }
        else
        {
          throw new InvalidPathNameException("File '" + absolutePath + "' not found");
        }
      }
      else
      {
        // The object is already loaded, so success is reported at once on the caller's thread.
        eventlistener_.receiveEvent(new SuccessEvent(this.source));
      }
    }
  }

  /**
   * Aborts loading an object previously started by a call to asynchronousLoad or synchronousLoad.
   *
   * @throws NothingToAbortException No loading in progress for the specified object.
   */
  public void abort() throws NothingToAbortException
  {
    synchronized (stateObject)
    {
      if (stateObject.state == StateObject.STATE_LOADING
          || stateObject.state == StateObject.STATE_NATIVE_LOADING)
      {
        // A load still in STATE_LOADING has no native part yet. Marking it aborting is enough,
        // because LoadThread checks the state before it calls nLoad. An InterruptedIOException
        // from nLoad is reported as LoadingAbortedEvent.
        boolean abortNativeLoading = (stateObject.state == StateObject.STATE_NATIVE_LOADING);

        stateObject.state = StateObject.STATE_ABORTING;

        if (abortNativeLoading)
        {
          nAbort();
        }
      }
      else
      {
        throw new NothingToAbortException("No loading in progress");
      }
    }
  }

  /**
   * Requests a prefetch of the objects in the given directory. No prefetching is performed; the
   * request is always reported as accepted.
   *
   * @param directory_path The directory that contains the objects to be prefetched.
   * @param prefetch_priority The prefetch priority - Currently not used
   * @return always true.
   */
  public static boolean prefetch(String directory_path, byte prefetch_priority)
  {
    return true;
  }

  /**
   * Requests a prefetch of the objects in the directory given relative to a base object. No
   * prefetching is performed; the request is always reported as accepted.
   *
   * @param base The object that the directory_path is relative to.
   * @param directory_path The directory that contains the objects to be prefetched.
   * @param prefetch_priority The prefetch priority - Currently not used
   * @return always true.
   */
  public static boolean prefetch(DSMCCObject base, String directory_path, byte prefetch_priority)
  {
    return true;
  }

  /**
   * This method will unload the indicated object from memory and free up all resources allocated
   * for the object.
   *
   * @throws NotLoadedException If the object is not loaded.
   */
  public void unload() throws NotLoadedException
  {
    synchronized (stateObject)
    {
      if (stateObject.state != StateObject.STATE_LOADED)
      {
        throw new NotLoadedException("DSMCCObject is not loaded");
      }

      // This removes the registration made by LoadThread on success and drops the loaded data. A
      // second unload throws.
      stateObject.state = StateObject.STATE_UNLOADED;

      DSMCCObjectRegistry.getInstance().unregister(this, appID);

      dataPointer = null;
    }
  }

  /**
   * Object change listeners are not supported; this method does nothing.
   *
   * @param listener The listener to add.
   * @throws InsufficientResourcesException Declared by the API.
   */
  public void addObjectChangeEventListener(ObjectChangeEventListener listener)
      throws InsufficientResourcesException
  {
    /* not implemented */
  }

  /**
   * Object change listeners are not supported; this method does nothing.
   *
   * @param listener The listener to remove.
   */
  public void removeObjectChangeEventListener(ObjectChangeEventListener listener)
  {
    /* not implemented */
  }

  /**
   * Loads the directory that contains this object, or reports success immediately if that
   * directory is already loaded.
   *
   * @param eventlistener_ The listener of the load.
   * @throws InvalidPathNameException The object has no parent directory.
   */
  public void loadDirectoryEntry(AsynchronousLoadingEventListener eventlistener_)
      throws InvalidPathNameException
  {
    synchronized (loadDirEntryLock)
    {
      initParentDirDSMCCObject();

      if (!parentDirDSMCCObject.isLoaded())
      {
        parentDirDSMCCObject.asynchronousLoad(eventlistener_);
      }
      else
      {
        eventlistener_.receiveEvent(new SuccessEvent(this.source));
      }
    }
  }

  void initParentDirDSMCCObject() throws InvalidPathNameException
  {
    synchronized (loadDirEntryLock)
    {
      if (parentDirDSMCCObject == null)
      {
        String path = getPath();

        int lastSeparator = path.lastIndexOf(File.separatorChar);

        // "/a/b" gives "/a" and "/a" gives "/", while "/" or "a" has no parent. This uses getPath,
        // so a relative path is split as given.
        if (lastSeparator > 0 || (lastSeparator == 0 && path.length() > 1))
        {
          String ppath = (lastSeparator > 0) ? path.substring(0, lastSeparator) : File.separator;
          parentDirDSMCCObject = new DSMCCObject(ppath);
          // Events from loading the parent carry the originating object as their source.
          parentDirDSMCCObject.source = source;
        }
        else
        {
          throw new InvalidPathNameException("Object has no parent directory");
        }
      }
    }
  }

  /**
   * Validates the retrieval mode for this object. The mode is not stored and has no effect on
   * loading.
   *
   * @param retrievalMode The retrieval mode.
   * @throws IllegalArgumentException The retrieval mode is not one of the defined constants.
   */
  public void setRetrievalMode(int retrievalMode)
  {
    switch (retrievalMode)
    {
      case FROM_CACHE:
      case FROM_CACHE_OR_STREAM:
      case FROM_STREAM_ONLY:
      case FORCED_STATIC_CACHING:
        break;
      default:
        throw new IllegalArgumentException(" invalid retrieval_mode:" + retrievalMode);
    }
  }

  /**
   * Returns the certificates for the signers of the object.
   *
   * @return the signer certificates, an empty array if they could not be determined, or null if
   *         the object is not loaded.
   */
  public X509Certificate[][] getSigners()
  {
    X509Certificate[][] signers = null;
    if (isLoaded())
    {
      // If the object is loaded but the signers cannot be read, an empty array is returned; if it
      // is not loaded, null is returned.
      signers = new X509Certificate[0][];

      // on failure the empty array is returned
      try
      {
        signers = getSigners(false);
      }
      catch (DSMCCException e)
      {

      }
      catch (IOException e)
      {

      }
    }
    return signers;
  }

  /**
   * Returns the certificates for all the signers of the object including the chains. The object
   * is loaded first if needed.
   *
   * @param allChains should the return array contain all signer certificate chains or just one.
   * @return the signer certificates.
   */
  public X509Certificate[][] getSigners(boolean allChains) throws InvalidFormatException,
      InterruptedIOException, MPEGDeliveryException, ServerDeliveryException,
      InvalidPathNameException, NotEntitledException, ServiceXFRException,
      InsufficientResourcesException
  {
    if (!isLoaded())
    {
      synchronousLoad();
    }
    String vfsRoot = System.getProperty("bluray.vfs.root");
    String jarId = jarInfo.getJarFileIdString();

    final String jarFile = PathFactory.getPath(vfsRoot, "BDMV/JAR/" + jarId + ".jar");
    final String entryPath;
    getAbsolutePath();
    // The entry path is what follows the JAR id and its separator; a path that ends at the id
    // gives an empty entry path. The id is looked for after the disc id segment.
    int idx = absPath.indexOf(jarId, JarInfo.MOUNT_POINT_PREFIX.length() + 32);
    int jarIdLen = 5;
    if (absPath.length() > idx + jarIdLen)
    {
      entryPath = absPath.substring(idx + jarIdLen + 1);
    }
    else
    {
      entryPath = "";
    }
    return SignatureController.getInstance().getSigners(jarFile, entryPath, allChains);
  }

  /**
   * Constant value indicating that the object should be loaded from the cache if possible.
   */
  public static final int FROM_CACHE = 1;

  /**
   * Constant value indicating that the object should be loaded from cache or stream whatever comes
   * first indifferent if the object is static or a stream object.
   */
  public static final int FROM_CACHE_OR_STREAM = 2;

  /**
   * Constant value indicating that the object should be loaded only if it comes from a stream.
   */
  public static final int FROM_STREAM_ONLY = 3;

  /**
   * Constant value indicating that in case a JAR file needs to be loaded, all static content in
   * that JAR file that is currently not loaded should be loaded as well.
   */
  public static final int FORCED_STATIC_CACHING = 4;

  native void nLoad(String path) throws InvalidFormatException, InterruptedIOException,
      MPEGDeliveryException, ServerDeliveryException, InvalidPathNameException,
      NotEntitledException, ServiceXFRException, InsufficientResourcesException;

  native void nAbort() throws NothingToAbortException;

  private static final native void initIDs();

  protected void finalize() throws Throwable
  {
    super.finalize();

    // A parent directory loaded through loadDirectoryEntry is unregistered when this object is
    // finalized.
    if (parentDirDSMCCObject != null && parentDirDSMCCObject.isLoaded())
    {
      DSMCCObjectRegistry.getInstance().unregister(parentDirDSMCCObject, appID);
    }
  }

  /**
   * Always returns false; DSMCC objects cannot be written.
   */
  public boolean canWrite()
  {
    return false;
  }

  /**
   * Always returns false; directories cannot be created.
   */
  public boolean mkdir()
  {
    return false;
  }

  /**
   * Always returns false; directories cannot be created.
   */
  public boolean mkdirs()
  {
    return false;
  }

  /**
   * Always returns false; DSMCC objects cannot be renamed.
   */
  public boolean renameTo(File dest)
  {
    return false;
  }

  /**
   * Holds all load state, and its monitor is what synchronous loaders and new requests wait on.
   * The path runs UNLOADED, LOADING, NATIVE_LOADING, then LOADED or UNLOADED. abort moves LOADING
   * or NATIVE_LOADING to ABORTING, which ends in UNLOADED.
   */
  static final class StateObject
  {
    static final int STATE_UNLOADED = 0;
    static final int STATE_LOADING = 1;
    static final int STATE_NATIVE_LOADING = 2;
    static final int STATE_LOADED = 3;
    static final int STATE_ABORTING = 4;

    int state = STATE_UNLOADED;

    public StateObject()
    {
    }
  }

  private String absPath = null;

  public URL getURL()
  {
    URL result = null;

    // Only a loaded object has a URL. Otherwise, or if the path cannot form a URL, null is
    // returned.
    if (stateObject.state == StateObject.STATE_LOADED)
    {
      try
      {
        result = super.toURL();
      }
      catch (MalformedURLException e)
      {
      }
    }

    return result;
  }

  public String getAbsolutePath()
  {
    // The absolute path is computed once; later changes to the working directory do not affect it.
    if (absPath == null)
    {
      absPath = super.getAbsolutePath();
    }

    return absPath;
  }
}
