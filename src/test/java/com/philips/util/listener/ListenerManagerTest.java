package com.philips.util.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.EventListener;
import java.util.EventObject;

import org.junit.Test;

public class ListenerManagerTest implements ListenerAdapter
{
	private final ListenerManager manager = new CleanListenerManager(this);

	private int calls = 0;

	public void transmitEvent(EventListener listener, EventObject event)
	{
		calls++;
		manager.removeListener(listener);
	}

	@Test
	public void aListenerIsKeptOnceAndMayRemoveItselfWhileCalled()
	{
		EventListener first = new EventListener() { };
		manager.addListener(first);
		manager.addListener(first);
		manager.addListener(new EventListener() { });

		manager.dispatchEvent(new EventObject(this));

		assertEquals(2, calls);
		assertFalse(manager.hasListeners());
	}
}
