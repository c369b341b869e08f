/*
 * Base locator that keeps just a URL string. Subclasses may rewrite the protected field later.
 */
package org.davic.net;

/**
 * A locator: a reference to a piece of content, held as its URL string.
 */
public class Locator
{
	/**
	 * The URL form of this locator; subclasses may set it after construction.
	 */
	protected String url;

	public Locator(String url)
	{
		// The string is stored as given, with no check; a null url makes toString return null.
		this.url = url;
	}

	/**
	 * @return the URL form of this locator
	 */
	public String toString()
	{
		return url;
	}
}
