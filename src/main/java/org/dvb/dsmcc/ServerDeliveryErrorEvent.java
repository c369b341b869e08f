/*
 * Asynchronous counterpart of ServerDeliveryException.
 */
package org.dvb.dsmcc;

/**
 * The object could not be delivered by its server.
 */
public class ServerDeliveryErrorEvent extends AsynchronousLoadingEvent
{
  public ServerDeliveryErrorEvent(DSMCCObject source)
  {
    super(source);
  }
}
