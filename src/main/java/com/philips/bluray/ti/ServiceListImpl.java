package com.philips.bluray.ti;

import com.philips.bluray.logger.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceIterator;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.navigation.SortNotAvailableException;

import org.bluray.net.BDLocator;

/**
 * ServiceList implementation.
 **/
class ServiceListImpl
    implements ServiceList
{
    private final String ENTNAME = this.getClass().getName();
    private List         list    = null;

    /**
     * Creates a service list backed by the given list.
     * 
     * @param   list The list of Service objects.
     */
    ServiceListImpl(final List list)
    {
        // The caller's list is kept by reference, so later changes to it show through this service
        // list.
        this.list = list;
    }

    /**
     * Creates a service list containing the given services.
     * 
     * @param   serviceArray Array of services.
     */
    ServiceListImpl(final Service[] serviceArray)
    {
        // Arrays.asList gives a fixed-size list backed by the array, so the array must not be
        // reused by the caller.
        this(java.util.Arrays.asList(serviceArray));
    }

    /*
     * @see javax.tv.service.navigation.ServiceList#contains(javax.tv.service.Service)
     */
    public boolean contains(final Service service)
    {
        // Null is rejected here, while indexOf passes null through to the list.
        if (service == null)
        {
            throw new NullPointerException("Service cannot be null");
        }
        return (list.contains(service));
    }

    /*
     * @see javax.tv.service.navigation.ServiceList#indexOf(javax.tv.service.Service)
     */
    public int indexOf(final Service service)
    {
        return (list.indexOf(service));
    }

    /*
     * @see javax.tv.service.navigation.ServiceList#size()
     */
    public int size()
    {
        return list.size();
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(final Object obj)
    {
        // Two lists are equal only if both are ServiceListImpl and hold equal services in the same
        // order; a null backing list never equals anything.
        if ( (obj != null) && (this.list != null) &&
             (obj instanceof ServiceListImpl))
        {
            final ServiceListImpl temp = (ServiceListImpl) obj;
            return (this.list.equals(temp.list));
        }
        else
        {
            return false;
        }
    }

    /*
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Delegates to the list so that equal lists give equal hash codes.
        return (list.hashCode());
    }

    /*
     * @see javax.tv.service.navigation.ServiceList#findService(javax.tv.locator.Locator)
     */
    public Service findService(final Locator locator)
        throws InvalidLocatorException
    {
        // The service returned here is discarded; the call is made only so that a
        // SecurityException can be turned into InvalidLocatorException.
        SIManager siManager = SIManager.createInstance();
        if (null != siManager)
        {
            try
            {
                siManager.getService(locator);
            }
            catch (SecurityException se)
            {
                throw new InvalidLocatorException(locator, se.getMessage());
            }
            catch (InvalidLocatorException e)
            {
                // A title the disc lacks is in no list: the answer is null below.
                if (!(locator instanceof BDLocator))
                {
                    throw e;
                }
            }
        }
        // Match services by title number of their locators
        for (Iterator it = list.iterator(); it.hasNext(); )
        {
            Service service = (Service) it.next();
            if (service != null)
            {
                // Only title numbers are compared, and the first match wins. Both the given
                // locator and each service's locator must be BDLocator, or a ClassCastException is
                // thrown.
                if ( ((BDLocator) locator).getTitleNumber() ==
                    (((BDLocator) service.getLocator()).getTitleNumber() ))
                {
                    return service;
                }
            }
        }
        Log.debug(ENTNAME,
                  "findService(): service could not be found, service=" +
                  locator);
        return null;
    }

    /**
     * Returns the indexed Service instance in the ServiceList.
     * 
     * @param   index The zero based index.
     * 
     * @return The Service instance associated with the specified index
     */
    public Service getService(final int index)
    {
        // An index outside 0..size()-1 throws IndexOutOfBoundsException from the backing list.
        return (Service) list.get(index);
    }

    /*
     * @see javax.tv.service.navigation.ServiceList#createServiceIterator()
     */
    public ServiceIterator createServiceIterator()
    {
        return new ServiceIteratorImpl(this);
    }

    /*
     * @see javax.tv.service.navigation.ServiceList#filterServices(javax.tv.service.navigation.ServiceFilter)
     */
    public ServiceList filterServices(final ServiceFilter filter)
    {
        if (filter == null)
        {
            // A null filter returns this same list, not a copy.
            return this;
        }
        // The services that pass the filter keep their original order.
        final List temp = new ArrayList();
        for (Iterator i = this.list.iterator(); i.hasNext(); )
        {
            final Service svc = (Service) i.next();
            if (filter.accept(svc))
            {
                temp.add(svc);
            }
        }
        return new ServiceListImpl(temp);
    }

    /*
     * @see javax.tv.service.navigation.ServiceList#sortByName()
     */
    public ServiceList sortByName()
    {
        // Copied into a fresh array so the sort never reorders this list or the caller's list.
        final List temp = new ArrayList(this.list);

        Service[] tmp = new Service[temp.size()];
        temp.toArray(tmp);
        java.util.Arrays.sort(tmp, SERVICE_NAME_COMPARATOR);

        return new ServiceListImpl(tmp);
    }
    
    /** 
     * Static Comparator to sort Services by name
     */
    public static final Comparator SERVICE_NAME_COMPARATOR = new Comparator() {
            // A service with a null name makes compare throw NullPointerException.
            public int compare(Object x, Object y) // arguments are Services, not Strings
            {
                return ((Service) x).getName().compareTo( // use natural String ordering
                        ((Service) y).getName());
            }
    };

    /*
     * @see javax.tv.service.navigation.ServiceList#sortByNumber()
     */
    public ServiceList sortByNumber()
        throws SortNotAvailableException
    {
        // Sorting by number is never offered; callers always get this exception.
        throw new SortNotAvailableException();
    }
}
