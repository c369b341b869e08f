/*
 * Hands out the player's single title context. The context lives in a static field shared by every
 * factory instance. Creation, lookup and destroy all hold the class lock, so only one create can
 * succeed, and a second create throws until destroy clears the field.
 */
package com.philips.bluray.ti.selection;

import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;

import com.philips.bluray.logger.Log;

/**
 * The platform's service context factory. A BD-J player has one service context, the title
 * context: the application manager creates it at the first title start and destroys it when the
 * platform stops.
 */
public class ServiceContextFactoryImpl extends ServiceContextFactory
{
	private static final String ENTNAME = ServiceContextFactoryImpl.class.getName();

	private static TitleContextImpl titleContext = null;

	public ServiceContextFactoryImpl()
	{
	}

	/**
	 * @return the new title context
	 * @throws InsufficientResourcesException when the title context exists already
	 */
	public ServiceContext createServiceContext() throws InsufficientResourcesException, SecurityException
	{
		synchronized (ServiceContextFactoryImpl.class)
		{
			if (titleContext != null)
			{
				throw new InsufficientResourcesException("The title context exists already");
			}
			titleContext = new TitleContextImpl();
			Log.info(ENTNAME, "Title context created");
			return titleContext;
		}
	}

	/**
	 * @return the title context, or no context before it is created
	 */
	public ServiceContext[] getServiceContexts()
	{
		TitleContextImpl context = getTitleContext();
		// A new array is made on each call, either empty or holding the one context, so changing
		// it does not touch the stored field.
		return (context == null) ? new ServiceContext[0] : new ServiceContext[] { context };
	}

	/**
	 * @return the title context, or null
	 */
	public static synchronized TitleContextImpl getTitleContext()
	{
		return titleContext;
	}

	/**
	 * Forgets the title context, once it is destroyed.
	 */
	public static synchronized void destroy()
	{
		// Only drops the reference; nothing is called on the context here, and the next
		// createServiceContext can then succeed.
		titleContext = null;
	}
}
