/*
 * Synchronous counterpart of ServerDeliveryErrorEvent.
 */
package org.dvb.dsmcc;

/**
 * Thrown when an object cannot be delivered by its server.
 */
public class ServerDeliveryException extends DSMCCException
{
  public ServerDeliveryException(String message)
  {
    super(message);
  }
}
