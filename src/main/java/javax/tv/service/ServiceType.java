/*
 * Base class for the kinds of service. The protected constructor limits creation to subclasses and
 * this package.
 */
package javax.tv.service;

/**
 * A kind of service. The kinds are constant instances, compared by identity.
 */
public class ServiceType
{
	protected ServiceType()
	{
	}
}
