/*
 * Plays audio/pcm content on top of AbstractPlayer and ties each instance to the interactive audio
 * player manager: the constructor registers it and unregisterPlayer removes it. Before playback,
 * validateDataSource accepts either an in-memory SoundDataSource or a BD data source whose locator
 * names a sound item or a JAR file item. A stop time is enforced by a java.util.Timer whose task
 * calls back into the shared player context. Player id, stereo mode and state all come from that
 * context. Playlist and feed operations are not supported.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.content.audio.pcm.SoundDataSource;
import com.philips.bluray.media.player.AbstractPlayer;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerContext;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import java.util.EventListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.NotRealizedError;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;

/**
 * Player handler for audio/pcm content.
 */
public class AudioPcmHandler extends AbstractPlayer implements Handler
{
   protected final String ENTNAME = this.getClass().getName();
   /**
    * Supplied at construction and returned unchanged by getEventListener; being final, it stays
    * the same for the player's lifetime.
    */
   protected final EventListener eventListener;
   // Stop time functionality
   private Timer stopTimer = null;

   /**
    * A fresh task is built on every call because a TimerTask cannot be scheduled again once it has
    * been scheduled or cancelled.
    */
   private TimerTask createStopTask()
   {
      return new TimerTask() {
         // Runs on the Timer's own background thread, so onStopTimeReached is invoked from that
         // thread rather than the caller's.
         public void run()
         {
            // When the stopTime has been reached:
            context.onStopTimeReached();
         }
      };
   }
   
   public AudioPcmHandler( PlayerContext context, SimpleClock clock, ControlFactory controlFactory, PlayerListenerManager playerListenerManager, EventListener eventListener )
   {
      super( context, clock, controlFactory, playerListenerManager );
      
      this.eventListener = eventListener;
      // Registration happens on every construction; unregisterPlayer removes this instance from
      // the same manager.
      PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager().registerPlayer( this );
   }
   
   public final EventListener getEventListener()
   {
      return eventListener;
   }

   public String toString()
   {
      return "audio/pcm Handler(instance=" + getUID() + ",id=" + getPlayerId() + ")";
   }   
   
   public void release()
   {
      super.release();
   }
   
   public final GainControl getGainControl()
   {
      // A closed player yields null rather than an error, so the realized check applies only to
      // open players.
      if ( isClosed() )
      {
         return null;
      }
      
      // Any state below Realized, such as Unrealized or Realizing, throws NotRealizedError.
      if ( context.getStateCode() < Controller.Realized )
      {
         throw new NotRealizedError( "getGainControl() invoked on an Unrealized Player" );
      }
      
      return (GainControl) getControl( "javax.media.GainControl" );
   }
   
   public int getPlayerId()
   {
      // The context must be an AudioPcmPlayerContext; any other context makes this cast, and the
      // one in isStereo, throw ClassCastException.
      return ((AudioPcmPlayerContext) context).getPlayerId();
   }
   
   public boolean isStereo()
   {
      return ((AudioPcmPlayerContext) context).isStereo();
   }

   public org.bluray.net.BDLocator getPlaylist()
   {
      // audio/pcm content has no playlist, so this method and the two below throw
      // UnsupportedOperationException.
      throw new UnsupportedOperationException();
   }

   public void feed( long modelTime, int trackNumber )
   {
      throw new UnsupportedOperationException();      
   }

   public void setPlayList( org.bluray.net.BDLocator playlist ) throws InvalidPlayListException, InvalidLocatorException, ClockStartedError
   {
      throw new UnsupportedOperationException();
   }
   
   public void addInternalControllerListener( ControllerListener cl )
   {
      super.addInternalListener( cl );
   }
   
   public void removeInternalControllerListener( ControllerListener cl )
   {
      super.removeInternalListener( cl );
   }
   
   public Time setMediaTimePosition( Time time )
   {
      return super.setMediaTimePosition( time );
   }
   
   public final void postEvent( ControllerEvent evt )
   {
      super.postEvent( evt );
   }
   
   public final DataSource getDataSource()
   {
      return super.getDataSource();
   }
   
   protected void registerStopTime( Time stopTime )
   {
     // (re)start the stopTime timer. Unfortunately, it only supports milliseconds :-(
     
     if ( stopTimer != null )
     {
        // Cancelling the old timer first keeps at most one pending stop task, so a new
        // registration replaces the earlier stop callback rather than adding another.
        stopTimer.cancel();
        stopTimer = null;
     }
     
     stopTimer = new Timer();
     // The delay is the stop time truncated to milliseconds: 2,500,000,000 ns becomes 2500 ms, and
     // 1,999,999 ns becomes 1 ms. A negative result makes schedule throw IllegalArgumentException.
     stopTimer.schedule( createStopTask(), stopTime.getNanoseconds() / 1000000L );      
   }

   protected void unregisterStopTime()
   {
      if ( stopTimer != null )
      {
         stopTimer.cancel();
         stopTimer = null;
      }
   }
   
   protected org.bluray.net.BDLocator validateDataSource( DataSource dataSource ) throws IncompatibleSourceException
   {
      // The content type is checked first, so a wrong type is rejected even for a SoundDataSource.
      if ( !"audio/pcm".equals( dataSource.getContentType() ) )
      {
         throw new IncompatibleSourceException( "contenttype not \"audio/pcm\"" );
      }
      
      if ( dataSource instanceof SoundDataSource )
      {
         // A SoundDataSource needs no locator, so null is returned in place of a BDLocator and the
         // null-locator check is skipped.
         return null;
      }
      else if ( dataSource.getLocator() == null )
      {
         throw new IncompatibleSourceException( "'null' locator" );
      }
     
      if ( dataSource instanceof com.philips.bluray.media.protocol.bd.DataSource )
      {
         org.bluray.net.BDLocator bdLocator = convertToBDLocator( dataSource.getLocator() );
         if ( bdLocator == null ) 
         {
            throw new IncompatibleSourceException( "not a valid BDLocator" );
         }
         
         // Only sound items and JAR file items are accepted; any other BD locator is rejected.
         if ( !bdLocator.isSoundItem() && !bdLocator.isJarFileItem() )
         {
            throw new IncompatibleSourceException( "invalid locator" );
         }
         
         return bdLocator;
      }
      
      // Reached by any source that is neither a SoundDataSource nor a BD protocol DataSource.
      throw new IncompatibleSourceException( "unknown datasource" );
   }

   protected final void unregisterPlayer()
   {
      PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager().unregisterPlayer( this );
   }
}
