/*
 * Unloading failure when the object is not loaded.
 */
package org.dvb.dsmcc;

/**
 * Thrown when an object that is not loaded is unloaded.
 */
public class NotLoadedException extends DSMCCException
{
  public NotLoadedException(String message)
  {
    super(message);
  }
}
