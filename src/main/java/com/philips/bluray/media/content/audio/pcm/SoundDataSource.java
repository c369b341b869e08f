package com.philips.bluray.media.content.audio.pcm;

import javax.media.Duration;
import javax.media.Time;
import javax.media.protocol.DataSource;

/**
 * A sound held in memory, for a sound player: its bytes are laid out as the disc's sound.bdmv, and
 * the player plays their first sound. It has no locator.
 */
public class SoundDataSource extends DataSource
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
		return data;
	}

	public String getContentType()
	{
		return CONTENT_TYPE;
	}

	public void connect()
	{
	}

	public void disconnect()
	{
	}

	public void start()
	{
	}

	public void stop()
	{
	}

	public Object[] getControls()
	{
		return new Object[0];
	}

	public Object getControl(String controlType)
	{
		return null;
	}

	public Time getDuration()
	{
		return Duration.DURATION_UNKNOWN;
	}
}
