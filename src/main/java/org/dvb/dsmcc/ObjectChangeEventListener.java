package org.dvb.dsmcc;

import java.util.EventListener;

/**
 * Listener for changes of a DSM-CC object. The platform reports no object changes.
 */
public interface ObjectChangeEventListener extends EventListener
{
}
