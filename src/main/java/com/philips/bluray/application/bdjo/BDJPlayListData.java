package com.philips.bluray.application.bdjo;

import java.util.List;

/**
 * The playlists of a title for the application manager: its table of accessible playlists.
 */
public class BDJPlayListData
{
	private final boolean accessToAll;

	private final boolean autostartFirstPlayList;

	private final List names;

	public BDJPlayListData(boolean accessToAll, boolean autostartFirstPlayList, List names)
	{
		this.accessToAll = accessToAll;
		this.autostartFirstPlayList = autostartFirstPlayList;
		this.names = names;
	}

	/**
	 * @return whether the title may play every playlist of the disc
	 */
	public boolean getAccessToAllFlag()
	{
		return accessToAll;
	}

	/**
	 * @return whether the first playlist starts with the title
	 */
	public boolean getAutostartFirstPlayListFlag()
	{
		return autostartFirstPlayList;
	}

	/**
	 * @return the five digit names of the playlists (Strings)
	 */
	public List getListOfPlayListFileName()
	{
		return names;
	}
}
