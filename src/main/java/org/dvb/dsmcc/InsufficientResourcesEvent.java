/*
 * Asynchronous counterpart of InsufficientResourcesException.
 */
package org.dvb.dsmcc;

/**
 * There were not enough resources to load the object.
 */
public class InsufficientResourcesEvent extends AsynchronousLoadingEvent
{
  public InsufficientResourcesEvent(DSMCCObject source)
  {
    super(source);
  }
}
