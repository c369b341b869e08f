package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.util.MediaProperties;

import java.util.EventListener;
import java.util.EventObject;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

/**
 * Holds level, gain and mute per instance. The offset, mute multiplier and minimum dB are static,
 * shared by all subclasses and instances.
 */
public abstract class GainControlImpl
    extends GenericControl implements GainControl
{

  protected GainControlImpl(Handler handler)
  {
    super(handler);
  }


  protected float level = 1f;
  private float gainDb = 0f;
  private boolean muted = false;

  /**
   * Whichever subclass constructor ran last sets this value.
   */
  private static float dBMultiplier;
  private static boolean muteMultiplier;
  private static final float DBmax = 0.0f;
  /**
   * Starts at -10 dB and is replaced by the native minimum when a subclass is constructed.
   */
  private static float DBmin = -10.0f;
  /**
   * Read once, when the class is loaded.
   */
  private static final int EVENT_WAIT_TIME = MediaProperties.getIntProperty(
          "gainControl_EVENT_WAIT_TIME");

  final static double OFFSET = 0.0001;


  public boolean getMute()
  {
    return muted;
  }


  public float getDB()
  {
    return gainDb;
  }


  public float getLevel()
  {
    return level;
  }

  /**
   * A level outside [0, 1] returns -1 and changes nothing. Example: 0.5 becomes about -6.02 dB.
   * With a -10 dB minimum, 0.25 (about -12.04 dB) is clamped to -10.
   */
  public float setLevel(float level)
  {
    if (level < 0f || level > 1f)
    {
      return -1f;
    }
    // setDB sets level when the player takes the gain, and leaves it when it refuses it.
    gainDb = setDB(transformLevelToDb(level));
    
    return this.level;
  }


  /**
     * Set the arbitrary gain in dB to apply to the audio stream
     * before it is played.  The levels are 'boosted' or 'attenuated'
     * to the given value so that it should always be at a
     * constant level once set.
     *
     * @param gainDb The new gain in dB.
     * @returns the resulting gain.
     **/
  public abstract float setDB(float gainDb);


  public void transmitEvent(EventListener listener, EventObject evt)
  {
    ( (GainChangeListener) listener).gainChange( (GainChangeEvent) evt);
  }


  /**
   * @return The time to wait for native gain changed event.
   */
  protected long getGainChangedEventWaitTime()
  {
    return EVENT_WAIT_TIME;
  }


  /**
     * Transforms the given dB value to the normalized level value.
     * <p>
     * The returned level is clamped to the range [0, 1].
     * </p>
     */
  static float transformDbToLevel(float dB)
  {
    // pow is never negative, so only the upper clamp takes effect. Any dB above 0 gives 1.
    float ret = (float) Math.pow(10.0, dB / 20.0);

    if (ret < 0f)
    {
      return 0f;
    }
    if (ret > 1f)
    {
      return 1f;
    }
    return ret;
  }


  /**
     * Transforms the given normalized level value to the dB equivalent
     * value.
     * <p>
     * Please note that the dB value return will never be > [0,0 dB]
     * </p>
     */
  static float transformLevelToDb(float level)
  {
    // A level of 0 gives -Infinity here, which the minimum clamp turns into DBmin.
    float ret = 20.0f * (float) (Math.log(level) / Math.log(10.0));
    ret = Math.max(getDBMinTreshold(), ret); // Never exceed the minimum value
    ret = Math.min(getDBMaxTreshold(), ret); // Never exceed the maximum value
    return ret;
  }


  static float getDBMaxTreshold()
  {
    return DBmax;
  }


  static float getDBMinTreshold()
  {
    return DBmin;
  }


  protected native int nativeGetGainDBTreshold(float[] limits);


  static void setDBMinTreshold( float min)
  {
    DBmin = min;
  }


  final void setMuteInstance( boolean mt)
  {
    muted = mt;
  }


  final void setGainDbInstance( float inGain)
  {
    gainDb = inGain;
  }


  static final void setdBMultiplier( float dB)
  {
    dBMultiplier = dB;
  }


  static float getdBMultiplier()
  {
    return dBMultiplier;
  }


  static final void setMuteMultiplier( boolean mute)
  {
    muteMultiplier = mute;
  }


  static boolean getMuteMultiplier()
  {
    return muteMultiplier;
  }
}
