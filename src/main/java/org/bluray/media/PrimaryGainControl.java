package org.bluray.media;

import javax.media.GainControl;

/**
 * Controls the gain of the primary audio stream of a playlist player.
 */
public interface PrimaryGainControl extends GainControl
{
}
