package javax.tv.service;

/**
 * A kind of service. The kinds are constant instances, compared by identity.
 */
public class ServiceType
{
	private final String name;

	protected ServiceType(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
