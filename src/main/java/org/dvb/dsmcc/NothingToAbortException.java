/*
 * Failure raised when abort finds nothing to stop.
 */
package org.dvb.dsmcc;

/**
 * Thrown by abort when no load is in progress.
 */
public class NothingToAbortException extends DSMCCException
{
  public NothingToAbortException(String message)
  {
    super(message);
  }
}
