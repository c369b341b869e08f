/*
 * Synchronous counterpart of InsufficientResourcesEvent.
 */
package org.dvb.dsmcc;

/**
 * Thrown when there are not enough resources to load an object.
 */
public class InsufficientResourcesException extends DSMCCException
{
  public InsufficientResourcesException(String message)
  {
    super(message);
  }
}
