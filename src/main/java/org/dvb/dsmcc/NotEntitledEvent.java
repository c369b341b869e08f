/*
 * Asynchronous counterpart of NotEntitledException.
 */
package org.dvb.dsmcc;

/**
 * The application is not entitled to the object.
 */
public class NotEntitledEvent extends AsynchronousLoadingEvent
{
  public NotEntitledEvent(DSMCCObject source)
  {
    super(source);
  }
}
