/*
 * connect parses the locator as a BDLocator and picks the content type from the kind of item it
 * names; the handlers' validateDataSource checks that type later. No bytes are read here, so
 * start, stop and disconnect do nothing and there are no controls.
 */
package com.philips.bluray.media.protocol.bd;

import com.philips.bluray.media.content.audio.pcm.SoundDataSource;
import com.philips.bluray.media.player.content.PlayListHandler;

import java.io.IOException;

import javax.media.Duration;
import javax.media.Time;

import org.bluray.net.BDLocator;

/**
 * The JMF DataSource of bd:// locators. It carries the locator of a content of the disc; the
 * player reads the content itself. A playlist is of the content type video/bd; a sound of the
 * disc (its sound.bdmv) and a file of a disc JAR are sounds, audio/pcm.
 */
public class DataSource extends javax.media.protocol.DataSource
{
	private String contentType = null;

	/**
	 * Finds the kind of content the locator names.
	 *
	 * @throws IOException when it is not a BD locator of a content this source knows
	 */
	public void connect() throws IOException
	{
		BDLocator locator;
		try
		{
			// A parse failure is turned into the IOException that connect declares.
			locator = new BDLocator(getLocator().toExternalForm());
		}
		catch (org.davic.net.InvalidLocatorException e)
		{
			throw new IOException("Not a BD locator: " + getLocator());
		}
		if (locator.isPlayListItem())
		{
			contentType = PlayListHandler.CONTENT_TYPE;
		}
		else if (locator.isSoundItem() || locator.isJarFileItem())
		{
			contentType = SoundDataSource.CONTENT_TYPE;
		}
		else
		{
			throw new IOException("No content for " + getLocator());
		}
	}

	public void disconnect()
	{
	}

	/**
	 * @return the content type, known once connected
	 */
	public String getContentType()
	{
		// Null until connect succeeds.
		return contentType;
	}

	public void start() throws IOException
	{
	}

	public void stop() throws IOException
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
