/*
 * Subclass that only adds getAccessToAllFlag, which returns the same value as isAccessToAllFlag.
 * The flags and the name list are stored unchanged by TableOfAccessiblePlayLists.
 */
package com.philips.bluray.application.bdjo;

import java.util.List;

/**
 * The playlists of a title for the application manager: its table of accessible playlists, under
 * the names the application manager reads.
 */
public class BDJPlayListData extends TableOfAccessiblePlayLists
{
	public BDJPlayListData(boolean accessToAll, boolean autostartFirstPlayList, List names)
	{
		super(accessToAll, autostartFirstPlayList, names);
	}

	/**
	 * @return whether the title may play every playlist of the disc
	 */
	public boolean getAccessToAllFlag()
	{
		return isAccessToAllFlag();
	}
}
