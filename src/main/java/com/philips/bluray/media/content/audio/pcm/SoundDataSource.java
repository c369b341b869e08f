/*
 * Holds the sound bytes given to it and reports the audio/pcm content type, which JMF's Manager
 * uses to pick the sound player.
 */
package com.philips.bluray.media.content.audio.pcm;

/**
 * A sound held in memory, for a sound player: its bytes are laid out as the disc's sound.bdmv, and
 * the player plays their first sound. It has no locator; the rest is as the bd DataSource's.
 */
public class SoundDataSource extends com.philips.bluray.media.protocol.bd.DataSource
{
	/** The content type of a sound, from memory, the disc's sound.bdmv or a file of a disc JAR. */
	public static final String CONTENT_TYPE = "audio/pcm";

	private final byte[] data;

	public SoundDataSource(byte[] data)
	{
		this.data = data;
	}

	public byte[] getData()
	{
		// Returns the array itself, so changes made through it reach this source.
		return data;
	}

	public String getContentType()
	{
		return CONTENT_TYPE;
	}

	public void connect()
	{
	}
}
