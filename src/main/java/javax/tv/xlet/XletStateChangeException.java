/*
 * Checked exception an xlet throws to refuse a state change, with or without a message.
 */
package javax.tv.xlet;

/**
 * An xlet cannot make the state change asked of it.
 */
public class XletStateChangeException extends Exception
{
	public XletStateChangeException()
	{
	}

	public XletStateChangeException(String message)
	{
		super(message);
	}
}
