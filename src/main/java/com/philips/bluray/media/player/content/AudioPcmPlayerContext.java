/*
 * Implements PlayerContext's device hooks for one sound player of the audio mixer through native
 * calls that work in milliseconds, converting nanoseconds at each call. The mixer player id is
 * taken in the constructor and given back only in deviceRelease. Realize loads the whole sound and
 * records its duration, which is why prefetch and deallocate have nothing to do. While started,
 * the media time comes from the mixer, so the base class's stop-time check follows the sound
 * itself.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.audio.pcm.SoundDataSource;
import com.philips.bluray.media.player.PlayerContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.media.Controller;
import javax.media.Duration;
import javax.media.Time;

/**
 * The state and device of a sound player: a sound (interactive-audio) player of the audio mixer,
 * its own from the player's making until it is closed, plays one sound. The sound is sound n of
 * the disc's BDMV/AUXDATA/sound.bdmv (bd://SOUND:nn), a sound file of a disc JAR
 * (bd://JAR:nnnnn/path) or held in memory (SoundDataSource); a sound file and the sound held in
 * memory are laid out as sound.bdmv, and their first sound is played. Media times go to and come
 * from the mixer in milliseconds.
 */
public class AudioPcmPlayerContext extends PlayerContext
{
	private static final String ENTNAME = AudioPcmPlayerContext.class.getName();

	/**
	 * Every native call names this id.
	 */
	private final int playerId;

	/** The duration of the sound in milliseconds, known once realized. */
	private long duration = -1;

	/**
	 * Takes a sound player of the mixer.
	 *
	 * @throws IllegalStateException when the mixer has none free
	 */
	public AudioPcmPlayerContext()
	{
		playerId = nativeCreatePlayer();
		if (playerId < 0)
		{
			throw new IllegalStateException("The audio mixer has no free sound player");
		}
	}

	int getPlayerId()
	{
		return playerId;
	}

	/**
	 * @return true when the sound loaded is stereo, false when it is mono or none is loaded
	 */
	boolean isStereo()
	{
		return nativeIsStereo(playerId);
	}

	/**
	 * Loads the sound into the mixer's player.
	 */
	protected boolean deviceRealize()
	{
		if (locator == null)
		{
			// With no locator, the bytes come from the player's data source, a SoundDataSource.
			duration = nativeLoadData(playerId, ((SoundDataSource) player.getDataSource()).getData());
		}
		else if (locator.isSoundItem())
		{
			duration = nativeLoadSound(playerId, locator.getSoundId());
		}
		else
		{
			duration = nativeLoadData(playerId, readJarFile());
		}
		// A negative duration from the native load marks failure, which PlayerContext turns into a
		// ResourceUnavailableEvent.
		return duration >= 0;
	}

	/**
	 * @return the file of the disc JAR the locator names, or null when it is not there
	 */
	private byte[] readJarFile()
	{
		// The JAR id is padded to five digits: id 42 gives 100042, then 00042, so the path is
		// BDMV/JAR/00042.jar.
		String name = "BDMV/JAR/" + String.valueOf(100000 + locator.getJarFileId()).substring(1) + ".jar";
		if (locator.getPathSegments() == null)
		{
			return null;
		}
		try
		{
			JarFile jar = new JarFile(PathFactory.getPath(PathFactory.getRootVfs(), name));
			try
			{
				JarEntry entry = jar.getJarEntry(locator.getPathSegments());
				if (entry == null)
				{
					return null;
				}
				InputStream in = jar.getInputStream(entry);
				try
				{
					return in.readAllBytes();
				}
				finally
				{
					in.close();
				}
			}
			finally
			{
				jar.close();
			}
		}
		catch (IOException e)
		{
			// A read failure is logged and gives null, which nativeLoadData reports as -1, so
			// realize fails.
			Log.warning(ENTNAME, "Cannot read " + locator.getPathSegments() + " of " + name + ": " + e);
			return null;
		}
	}

	/**
	 * The sound is in the mixer's player since realized.
	 */
	protected boolean devicePrefetch()
	{
		return true;
	}

	protected void deviceStart(long mediaNanos, float rate)
	{
		// Division truncates to whole milliseconds: 1,999,999 ns starts at 1 ms.
		nativeStart(playerId, mediaNanos / 1000000L, rate);
	}

	protected long deviceStop()
	{
		return nativeStop(playerId) * 1000000L;
	}

	protected void deviceSetMediaTime(long mediaNanos)
	{
		nativeSetMediaTime(playerId, mediaNanos / 1000000L);
	}

	/**
	 * The sound stays in the mixer's player until it is closed.
	 */
	protected void deviceDeallocate()
	{
	}

	protected void deviceRelease()
	{
		nativeClosePlayer(playerId);
	}

	protected Time getDuration()
	{
		return (duration < 0) ? Duration.DURATION_UNKNOWN : new Time(duration * 1000000L);
	}

	/**
	 * While started, the mixer's media time.
	 */
	protected long getMediaNanoseconds()
	{
		// When not started, this is the clock's media time, which stopPlaying set from the mixer's
		// stop position.
		return (getStateCode() == Controller.Started) ? nativeGetMediaTime(playerId) * 1000000L : super.getMediaNanoseconds();
	}

	/**
	 * Takes a free sound player of the mixer for this context; the mixer calls onEndOfMedia when
	 * it plays to the end of its sound.
	 *
	 * @return its id, or -1 when none is free
	 */
	private native int nativeCreatePlayer();

	private native void nativeClosePlayer(int id);

	/**
	 * Loads sound n of the disc's sound.bdmv.
	 *
	 * @return its duration in milliseconds, or -1 when the disc has no such sound
	 */
	private native long nativeLoadSound(int id, int soundId);

	/**
	 * Loads the first sound of the bytes, laid out as sound.bdmv.
	 *
	 * @return its duration in milliseconds, or -1 when there is none (also for null)
	 */
	private native long nativeLoadData(int id, byte[] data);

	private native boolean nativeIsStereo(int id);

	private native void nativeStart(int id, long fromMillis, float rate);

	/**
	 * @return the media time it stopped at
	 */
	private native long nativeStop(int id);

	private native long nativeGetMediaTime(int id);

	private native void nativeSetMediaTime(int id, long millis);
}
