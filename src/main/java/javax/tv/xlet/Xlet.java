/*
 * Lifecycle contract the platform drives: initXlet first with the context, then startXlet,
 * pauseXlet and destroyXlet.
 */
package javax.tv.xlet;

/**
 * An application that the platform runs: it loads the class, then initializes, starts, pauses
 * and destroys it through these calls.
 */
public interface Xlet
{
	/**
	 * @param ctx the context of the xlet: its properties and the calls back to the platform
	 */
	void initXlet(XletContext ctx) throws XletStateChangeException;

	void startXlet() throws XletStateChangeException;

	/**
	 * pauseXlet cannot refuse: unlike the other transitions it declares no
	 * XletStateChangeException.
	 */
	void pauseXlet();

	/**
	 * @param unconditional when true the xlet must end; otherwise it may refuse by throwing
	 */
	void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
