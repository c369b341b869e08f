/*
 * Asynchronous counterpart of ServiceXFRException, for an object carried elsewhere.
 */
package org.dvb.dsmcc;

/**
 * The object is carried by another service, so it could not be loaded from this one.
 */
public class ServiceXFRErrorEvent extends AsynchronousLoadingEvent
{
  public ServiceXFRErrorEvent(DSMCCObject source)
  {
    super(source);
  }
}
