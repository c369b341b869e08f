package org.bluray.ti;

/**
 * A playlist of the disc.
 */
public interface PlayList
{
}
