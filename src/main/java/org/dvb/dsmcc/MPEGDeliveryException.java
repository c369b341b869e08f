/*
 * Synchronous counterpart of MPEGDeliveryErrorEvent.
 */
package org.dvb.dsmcc;

/**
 * Thrown when an object cannot be delivered from the stream.
 */
public class MPEGDeliveryException extends DSMCCException
{
  public MPEGDeliveryException(String message)
  {
    super(message);
  }
}
