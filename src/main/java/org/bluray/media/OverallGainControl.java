package org.bluray.media;

import javax.media.GainControl;

/**
 * Controls the overall gain of the player's audio output, an offset added to the gain of each of its audio streams and sounds.
 */
public interface OverallGainControl extends GainControl
{
}
