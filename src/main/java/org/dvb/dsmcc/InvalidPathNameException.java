/*
 * Synchronous failure for a path that names no loadable object.
 */
package org.dvb.dsmcc;

/**
 * Thrown when the path of an object does not lead to an object that can be loaded.
 */
public class InvalidPathNameException extends DSMCCException
{
  public InvalidPathNameException(String message)
  {
    super(message);
  }
}
