package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.SecondaryGainControl;

public class SecondaryGainControlImpl extends GainControlAuxiliaryImpl implements SecondaryGainControl, GainDBChangeNativeEventListener, MuteChangeNativeEventListener
{
   /**
    * Native stream type this control is bound to. The event filters and getStreamType must all use
    * the same value, or events for this stream would be dropped.
    */
   private static final int NATIVE_STREAM_TYPE_A2 = 3;
   
   public SecondaryGainControlImpl( Handler player )
   {
      super( player );

      // re-apply the current native gain and mute state of the controlled stream
      nativeSetGainDB( NATIVE_STREAM_TYPE_A2, nativeGetGainDB( NATIVE_STREAM_TYPE_A2 ) );
      nativeSetMute( NATIVE_STREAM_TYPE_A2, nativeGetMute( NATIVE_STREAM_TYPE_A2 ) );
   }
   
   /**
    * Native gain events for any other stream type are ignored, so only this stream's changes reach
    * the base class.
    */
   public void gainDBChange( GainDBChangeNativeEvent ev )
   {
      // only forward the event if it was meant for the stream we're controlling
      if ( ev.getStreamType() == NATIVE_STREAM_TYPE_A2 )
      {
         super.gainDBChange( ev );
      }
   }

   public void muteChange( MuteChangeNativeEvent ev )
   {
      // only forward the event if it was meant for the stream we're controlling
      if ( ev.getStreamType() == NATIVE_STREAM_TYPE_A2 )
      {
         super.muteChange( ev );
      }
   }
   
   /**
    * Returns the same constant that the event filters test against.
    */
   protected int getStreamType()
   {
      return NATIVE_STREAM_TYPE_A2;
   }
}
