package org.bluray.ti;

import javax.tv.service.Service;

/**
 * A title of the disc, as a service.
 */
public interface Title extends Service
{
}
