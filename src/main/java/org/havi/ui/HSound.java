/*
 * Reads a whole sound file into memory, wraps it in a SoundDataSource and hands it to a new
 * Handler, which becomes the sound's player. play rewinds that player and starts it. A load that
 * fails keeps the sound loaded before.
 */
package org.havi.ui;

import com.philips.bluray.media.content.audio.pcm.Handler;
import com.philips.bluray.media.content.audio.pcm.SoundDataSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.media.IncompatibleSourceException;
import javax.media.Player;
import javax.media.Time;

/**
 * A sound that a component plays, e.g. when its selection changes: a file laid out as the disc's
 * sound files (BDMV/AUXDATA/sound.bdmv), whose first sound a sound player of the platform plays.
 * The file is read with the rights of the caller of load.
 */
public class HSound
{
	/** the sound player of the sound loaded, null before a load */
	private Player player = null;

	/**
	 * Loads the sound of the file, as load(URL).
	 */
	public void load(String location) throws IOException
	{
		load(new FileInputStream(location));
	}

	/**
	 * Loads the sound at the URL into a sound player of its own; the sound loaded before is let go.
	 */
	public void load(URL contents) throws IOException
	{
		load(contents.openStream());
	}

	/**
	 * Reads the sound to its end and closes the stream.
	 */
	private void load(InputStream in) throws IOException
	{
		byte[] data;
		try
		{
			// The whole stream is read before any parsing, and the finally block closes it even
			// when the read fails.
			data = in.readAllBytes();
		}
		finally
		{
			in.close();
		}
		Handler sound = new Handler();
		try
		{
			// The new player is set up outside the lock, so play is not held up while the data is
			// parsed.
			sound.setSource(new SoundDataSource(data));
		}
		catch (IncompatibleSourceException e)
		{
			// The unused player is closed, and the failure becomes an IOException with the same
			// message.
			sound.close();
			throw new IOException(e.getMessage());
		}
		synchronized (this)
		{
			// The old player is closed only once the new one is ready, and under the same lock as
			// play, so play sees either the old player or the new one, not one closed in between.
			if (player != null)
			{
				player.close();
			}
			player = sound;
		}
	}

	/**
	 * Plays the sound from its start; nothing before a sound is loaded.
	 */
	public synchronized void play()
	{
		if (player != null)
		{
			// Rewound to 0 each time, so a second play starts over rather than going on from where
			// the last one stopped.
			player.setMediaTime(new Time(0));
			player.start();
		}
	}
}
