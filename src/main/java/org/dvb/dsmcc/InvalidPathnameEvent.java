/*
 * Asynchronous counterpart of InvalidPathNameException.
 */
package org.dvb.dsmcc;

/**
 * The path of the object does not lead to an object that can be loaded.
 */
public class InvalidPathnameEvent extends AsynchronousLoadingEvent
{
  public InvalidPathnameEvent(DSMCCObject source)
  {
    super(source);
  }
}
