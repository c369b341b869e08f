/*
 * Synchronous counterpart of ServiceXFRErrorEvent.
 */
package org.dvb.dsmcc;

/**
 * Thrown when an object is carried by another service.
 */
public class ServiceXFRException extends DSMCCException
{
  public ServiceXFRException(String message)
  {
    super(message);
  }
}
