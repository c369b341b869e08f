/*
 * Load result sent when the object loaded successfully.
 */
package org.dvb.dsmcc;

/**
 * The object was loaded.
 */
public class SuccessEvent extends AsynchronousLoadingEvent
{
  public SuccessEvent(DSMCCObject source)
  {
    super(source);
  }
}
