/*
 * Walks a ServiceListImpl by index from 0, asking the list's size on each hasNext. It throws
 * NoSuchElementException once the index reaches that size.
 */
package com.philips.bluray.ti;

import java.util.NoSuchElementException;

import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceIterator;

/**
 * Steps through a ServiceListImpl from its first service.
 */
class ServiceIteratorImpl implements ServiceIterator
{
	private final ServiceListImpl list;

	private int next = 0;

	ServiceIteratorImpl(ServiceListImpl list)
	{
		this.list = list;
	}

	public boolean hasNext()
	{
		return next < list.size();
	}

	public Service nextService()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException("No more services");
		}
		return list.getService(next++);
	}
}
