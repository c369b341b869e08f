/*
 * Loads the platform factory once by reflection, under the class lock, and returns that same
 * instance on later calls.
 */
package javax.tv.service.selection;

/**
 * Gives the service contexts; the platform's implementation is
 * com.philips.bluray.ti.selection.ServiceContextFactoryImpl.
 */
public abstract class ServiceContextFactory
{
	private static ServiceContextFactory instance = null;

	protected ServiceContextFactory()
	{
	}

	public static synchronized ServiceContextFactory getInstance()
	{
		if (instance == null)
		{
			try
			{
				// Any reflection failure becomes IllegalStateException and leaves instance null,
				// so the next call tries again.
				instance = (ServiceContextFactory) Class.forName("com.philips.bluray.ti.selection.ServiceContextFactoryImpl")
					.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException("No service context factory: " + e);
			}
		}
		return instance;
	}

	/**
	 * @return a new service context
	 * @throws InsufficientResourcesException when no more contexts can be made
	 */
	public abstract ServiceContext createServiceContext() throws InsufficientResourcesException, SecurityException;

	public abstract ServiceContext[] getServiceContexts();
}
