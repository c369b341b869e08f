/*
 * A permission named by a locator's external form, with no actions. implies grants when this name
 * is "*" or equals the other permission's name. equals and hashCode use the name alone.
 */
package javax.tv.media;

import java.security.Permission;

import javax.tv.locator.Locator;

/**
 * The right to select the content a locator names; "*" names all content.
 */
public final class MediaSelectPermission extends Permission
{
	public MediaSelectPermission(Locator locator)
	{
		super(locator.toExternalForm());
	}

	/**
	 * @param locator a locator's external form, or "*" for all locators
	 * @param actions null
	 */
	public MediaSelectPermission(String locator, String actions)
	{
		super(locator);
	}

	public boolean implies(Permission permission)
	{
		// For example, "*" implies any MediaSelectPermission, while a named permission implies
		// only one with the same name. A permission of another class is never implied.
		return (permission instanceof MediaSelectPermission)
			&& ("*".equals(getName()) || getName().equals(permission.getName()));
	}

	public boolean equals(Object other)
	{
		return (other instanceof MediaSelectPermission) && getName().equals(((MediaSelectPermission) other).getName());
	}

	public int hashCode()
	{
		return getName().hashCode();
	}

	public String getActions()
	{
		return "";
	}
}
