package javax.tv.xlet;

/**
 * The platform's side of a running xlet.
 */
public interface XletContext
{
	/** The property of the xlet's arguments (String[]). */
	String ARGS = "javax.tv.xlet.args";

	/**
	 * The xlet tells that it has ended by itself.
	 */
	void notifyDestroyed();

	/**
	 * The xlet tells that it has paused by itself.
	 */
	void notifyPaused();

	/**
	 * @return the value of a property of the xlet, or null
	 */
	Object getXletProperty(String key);

	/**
	 * The paused xlet asks to be started again.
	 */
	void resumeRequest();
}
