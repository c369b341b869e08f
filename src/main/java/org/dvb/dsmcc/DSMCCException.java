/*
 * Extends IOException, so catching IOException also catches every DSM-CC failure.
 */
package org.dvb.dsmcc;

/**
 * Base class of the exceptions of loading DSM-CC objects.
 */
public class DSMCCException extends java.io.IOException
{
  public DSMCCException(String message)
  {
    super(message);
  }
}
