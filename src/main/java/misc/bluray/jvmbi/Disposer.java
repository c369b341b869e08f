/*
 * Callback that the ResourceRegistry uses to release a registered object.
 */
package misc.bluray.jvmbi;

/**
 * Knows how to dispose of an object registered with the ResourceRegistry.
 */
public interface Disposer
{
	void dispose(Object object);
}
