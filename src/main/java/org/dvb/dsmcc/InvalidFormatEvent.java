/*
 * Asynchronous counterpart of InvalidFormatException.
 */
package org.dvb.dsmcc;

/**
 * The object has an invalid format.
 */
public class InvalidFormatEvent extends AsynchronousLoadingEvent
{
  public InvalidFormatEvent(DSMCCObject source)
  {
    super(source);
  }
}
