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

	public boolean implies(Permission permission)
	{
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
