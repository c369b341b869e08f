/*
 * Callback that receives the result of an asynchronous load.
 */
package org.dvb.dsmcc;

import java.util.EventListener;

/**
 * Receives the end of an asynchronous load.
 */
public interface AsynchronousLoadingEventListener extends EventListener
{
  void receiveEvent(AsynchronousLoadingEvent event);
}
