package org.bluray.ti;

/**
 * A play item of a playlist.
 */
public interface PlayItem
{
}
