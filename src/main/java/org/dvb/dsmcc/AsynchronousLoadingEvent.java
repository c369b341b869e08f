/*
 * Base class of the load-result events; its source is the loaded DSMCCObject.
 */
package org.dvb.dsmcc;

import java.util.EventObject;

/**
 * Reports the end of an asynchronous load; its source is the DSMCCObject that was loaded.
 */
public class AsynchronousLoadingEvent extends EventObject
{
  public AsynchronousLoadingEvent(DSMCCObject source)
  {
    super(source);
  }
}
