package org.bluray.media;

import javax.media.GainControl;

/**
 * Controls the gain of the secondary audio stream of a playlist player.
 */
public interface SecondaryGainControl extends GainControl
{
}
