/*
 * Holds the one process-wide registry in a static field. The field is null until the platform
 * calls setInstance, and later calls replace it. Subclasses decide how registered objects are
 * disposed of.
 */
package misc.bluray.jvmbi;

import org.dvb.application.AppID;

/**
 * The registry of objects the platform disposes of when a title or the disc changes, or BD-J
 * stops. The platform installs its registry at start (setInstance).
 */
public abstract class ResourceRegistry
{
	private static ResourceRegistry instance = null;

	/**
	 * Both accessors synchronize on the class, so a registry set by one thread is seen by the
	 * others.
	 */
	public static synchronized ResourceRegistry getInstance()
	{
		return instance;
	}

	public static synchronized void setInstance(ResourceRegistry registry)
	{
		instance = registry;
	}

	/**
	 * Registers an object with the disposer that disposes of it.
	 */
	public abstract void register(Object object, Disposer disposer);

	/**
	 * Registers an object that an application holds: it is disposed of also when the
	 * application ends.
	 */
	public abstract void register(Object object, Disposer disposer, AppID appID);
}
