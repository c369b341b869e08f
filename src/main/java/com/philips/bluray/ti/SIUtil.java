/*
 * Answers the media controls' questions about what is playing and what the disc holds. The current
 * title, playlist, play item and stream numbers are read from player status registers through
 * RegisterAccess on every call, with no caching. Titles, playlists and play items come from the
 * TIDatabase singleton. The lookup methods return null for anything absent, and validateLocator
 * builds on them to turn a missing playlist or play item into InvalidPlayListException.
 */
package com.philips.bluray.ti;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.util.MediaNativeLayer;

import java.util.Arrays;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.PlayItem;

/**
 * What the media controls need of the title information: the current title, playlist, play
 * item and streams, read from the player's registers, and the titles, playlists and play items of
 * the disc.
 */
public class SIUtil
{
	private static final String ENTNAME = SIUtil.class.getName();

	/** The registers: primary audio, subtitle (PG/text), title, playlist, play item, secondary streams. */
	private static final int PSR_PRIMARY_AUDIO = 1;
	private static final int PSR_SUBTITLE = 2;
	private static final int PSR_TITLE = 4;
	private static final int PSR_PLAYLIST = 6;
	private static final int PSR_PLAYITEM = 7;
	private static final int PSR_SECONDARY = 14;

	/** The component tags' stream types, in the order of the stream type codes 0 to 4. */
	private static final String[] STREAM_TAGS = { "V1", "V2", "A1", "A2", "P" };

	private static SIUtil instance = null;

	private SIUtil()
	{
	}

	public static synchronized SIUtil getInstance()
	{
		if (instance == null)
		{
			instance = new SIUtil();
		}
		return instance;
	}

	private static int psr(int number)
	{
		return RegisterAccess.getInstance().getPSR(number);
	}

	public int getCurrentTitleNumber()
	{
		return psr(PSR_TITLE);
	}

	public int getCurrentPlayListId()
	{
		return psr(PSR_PLAYLIST);
	}

	public int getCurrentPlayItemId()
	{
		return psr(PSR_PLAYITEM);
	}

	/**
	 * A play item has one primary video stream, number 1.
	 */
	public int getCurrentPrimaryVideoStreamId()
	{
		return 1;
	}

	/**
	 * @return the secondary video stream number, 255 for none
	 */
	public int getCurrentSecondaryVideoStreamId()
	{
		// Bits 8 to 15 of PSR 14 hold secondary video. A value of 0x0302 gives secondary video 3
		// here and, below, secondary audio 2.
		return (psr(PSR_SECONDARY) >> 8) & 0xff;
	}

	/**
	 * @return the primary audio stream number, 255 for none
	 */
	public int getCurrentPrimaryAudioStreamId()
	{
		return psr(PSR_PRIMARY_AUDIO) & 0xff;
	}

	/**
	 * @return the secondary audio stream number, 255 for none
	 */
	public int getCurrentSecondaryAudioStreamId()
	{
		return psr(PSR_SECONDARY) & 0xff;
	}

	/**
	 * @return the subtitle stream number, 4095 for none
	 */
	public int getCurrentSubtitlingStreamId()
	{
		// Only the low 12 bits of PSR 2 are kept, so higher flag bits in the register do not reach
		// the number.
		return psr(PSR_SUBTITLE) & 0xfff;
	}

	/**
	 * @return the title, or null when the disc has none of that number
	 */
	public TitleImpl getTitle(int titleNumber)
	{
		return TIDatabase.getInstance().getTitle(titleNumber);
	}

	/**
	 * @return the playlist of the title with that id, or null when the title has none
	 */
	public PlayListImpl getPlayList(TitleImpl title, int playListId)
	{
		// A null title gives null without asking the database, and null entries of the array are
		// skipped.
		PlayListImpl[] playLists = (title == null) ? null
			: TIDatabase.getInstance().getPlayListForTitle(title.getNumber());
		for (int i = 0; playLists != null && i < playLists.length; i++)
		{
			if (playLists[i] != null && playLists[i].getId() == playListId)
			{
				return playLists[i];
			}
		}
		return null;
	}

	/**
	 * @return the play item of the playlist with that id, or null when it has none
	 */
	public PlayItemImpl getPlayItem(PlayListImpl playList, int playItemId)
	{
		PlayItem[] items = (playList == null) ? null : TIDatabase.getInstance().getPlayItems(playList.getId());
		for (int i = 0; items != null && i < items.length; i++)
		{
			// The cast throws ClassCastException for a PlayItem of any other class.
			if (((PlayItemImpl) items[i]).getPlayItemId() == playItemId)
			{
				return (PlayItemImpl) items[i];
			}
		}
		return null;
	}

	/**
	 * @param tag a component tag, such as "A1:3"
	 * @return the tag when the play item's stream table has that stream, else null
	 */
	public Object getTitleComponent(PlayItemImpl playItem, String tag)
	{
		int colon = tag.indexOf(':');
		// In "A1:3" the colon is at 2 and the prefix is "A1". Its index in STREAM_TAGS, 2, is the
		// stream type code later passed to MediaNativeLayer. A tag with no colon, or with a prefix
		// not in the table, gives -1 and so null.
		int type = (colon < 0) ? -1 : Arrays.asList(STREAM_TAGS).indexOf(tag.substring(0, colon));
		if (type < 0 || playItem.getLocator() == null)
		{
			return null;
		}
		try
		{
			// Stream numbers count from 1. For "A1:3" with 2 audio streams, 3 > 2 and the result
			// is null; a non-numeric number such as "A1:x" also gives null.
			int number = Integer.parseInt(tag.substring(colon + 1));
			int streams = MediaNativeLayer.getNumberOfStreams(playItem.getLocator().getPlayListId(),
				playItem.getPlayItemId(), type);
			return (number >= 1 && number <= streams) ? tag : null;
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * @return a locator of the same disc, title, playlist, play item and mark with the one
	 *         component tag, or null when no such locator can be made
	 */
	public BDLocator constructNewBDLocator(BDLocator base, String tag)
	{
		try
		{
			// Only the given tag is carried over; no component tags of base are copied.
			return new BDLocator(base.getDiscId(), base.getTitleNumber(), base.getPlayListId(),
				base.getPlayItemId(), base.getMarkId(), new String[] { tag });
		}
		catch (org.davic.net.InvalidLocatorException e)
		{
			Log.error(ENTNAME, e, "No locator for " + tag + " of " + base);
			return null;
		}
	}

	/**
	 * @return the locator as a BDLocator
	 * @throws InvalidLocatorException when it is not a BDLocator
	 */
	public BDLocator checkIfLocatorIsBDLocator(Locator locator) throws InvalidLocatorException
	{
		if (!(locator instanceof BDLocator))
		{
			throw new InvalidLocatorException(locator, "Not a BD locator: " + locator);
		}
		return (BDLocator) locator;
	}

	/**
	 * Checks that the locator's playlist (and play item, when it names one) is one of its title,
	 * or of the current title when it names none.
	 */
	public void validateLocator(BDLocator locator) throws InvalidPlayListException
	{
		// A title number of -1 means the locator names none, and the current title from PSR 4 is
		// used instead.
		int titleNumber = (locator.getTitleNumber() != -1) ? locator.getTitleNumber() : getCurrentTitleNumber();
		PlayListImpl playList = getPlayList(getTitle(titleNumber), locator.getPlayListId());
		if (playList == null)
		{
			throw new InvalidPlayListException("Title " + titleNumber + " has no playlist " + locator.getPlayListId());
		}
		// A play item id of -1 means none is named, and only the playlist is checked.
		if (locator.getPlayItemId() != -1 && getPlayItem(playList, locator.getPlayItemId()) == null)
		{
			throw new InvalidPlayListException("Playlist " + locator.getPlayListId() + " has no play item "
				+ locator.getPlayItemId());
		}
	}
}
