/*
 * Tests the title services an xlet sees through SIManager on a disc with titles 1, 2 and 10, which
 * makeDisc writes fresh before each test. Lookup, filtering and sorting go through ServiceList.
 * The second test checks the errors an xlet gets for an absent title, a null service, an
 * unavailable sort and a locator that is not a BDLocator.
 */
package com.philips.bluray.ti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceIterator;
import javax.tv.service.navigation.ServiceList;
import javax.tv.service.navigation.SortNotAvailableException;

import org.bluray.net.BDLocator;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import player.Launcher;

public class ServiceListImplTest
{
	@BeforeClass
	public static void loadNatives()
	{
		Launcher.loadNatives();
	}

	@Before
	public void makeDisc() throws Exception
	{
		// create and insert both clear the title database, so each test reads the three BDJOs
		// anew.
		File disc = TestDisc.create();
		TestDisc.insert(disc, "00000000000000000000000000001a2b");
		TestDisc.writeBdjo(disc, "00001", true, false);
		TestDisc.writeBdjo(disc, "00002", true, false);
		TestDisc.writeBdjo(disc, "00010", true, false);
	}

	@Test
	public void anXletNavigatesTheTitleServices() throws Exception
	{
		SIManager si = SIManager.createInstance();
		Service two = si.getService(new BDLocator("bd://2"));
		assertSame(TIDatabase.getInstance().getTitle(2), two);

		ServiceList all = si.filterServices(null);
		assertEquals(3, all.size());
		assertSame(two, all.findService(new BDLocator("bd://2")));

		StringBuffer names = new StringBuffer();
		for (ServiceIterator it = all.sortByName().createServiceIterator(); it.hasNext();)
		{
			names.append(it.nextService().getName()).append(' ');
		}
		// Names sort as strings, so 10 comes before 2 because the character 1 precedes 2.
		assertEquals("1 10 2 ", names.toString());

		ServiceList fromTwo = all.filterServices(new ServiceFilter()
		{
			public boolean accept(Service service)
			{
				// Keeps titles 2 and 10, hence the size of 2 below.
				return ((TitleImpl) service).getNumber() >= 2;
			}
		});
		assertEquals(2, fromTwo.size());
		assertTrue(fromTwo.contains(two));
		assertFalse(fromTwo.contains(si.getService(new BDLocator("bd://1"))));
	}

	@Test
	public void mistakesOfAnXlet() throws Exception
	{
		SIManager si = SIManager.createInstance();
		ServiceList all = si.filterServices(null);
		// findService returns null for a missing title, whereas getService throws.
		assertNull(all.findService(new BDLocator("bd://5")));
		try
		{
			si.getService(new BDLocator("bd://5"));
			fail("a title the disc lacks");
		}
		catch (InvalidLocatorException expected)
		{
		}
		try
		{
			all.contains(null);
			fail("null service accepted");
		}
		catch (NullPointerException expected)
		{
		}
		try
		{
			all.sortByNumber();
			fail("sorted by number");
		}
		catch (SortNotAvailableException expected)
		{
		}
		try
		{
			si.getService(() -> "dvb://1.2.3");
			fail("a DVB locator gave a title");
		}
		catch (InvalidLocatorException expected)
		{
		}
	}
}
