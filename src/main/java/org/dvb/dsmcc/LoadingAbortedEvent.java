/*
 * Load result sent when the load was aborted.
 */
package org.dvb.dsmcc;

/**
 * The load was aborted.
 */
public class LoadingAbortedEvent extends AsynchronousLoadingEvent
{
  public LoadingAbortedEvent(DSMCCObject source)
  {
    super(source);
  }
}
