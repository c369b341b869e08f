/*
 * Asynchronous counterpart of MPEGDeliveryException.
 */
package org.dvb.dsmcc;

/**
 * The object could not be delivered from the stream.
 */
public class MPEGDeliveryErrorEvent extends AsynchronousLoadingEvent
{
  public MPEGDeliveryErrorEvent(DSMCCObject source)
  {
    super(source);
  }
}
