/*
 * Holds the two flags and the playlist names of a table of accessible playlists, as built by
 * BDJOPlayListParser.readTable. The list is kept and returned as given, so getNumberOfAccPlayLists
 * reflects any later change made to it.
 */
package com.philips.bluray.application.bdjo;

import java.util.List;

/**
 * The table of accessible playlists of a BDJO: the playlists the title may play.
 */
public class TableOfAccessiblePlayLists
{
	private final boolean accessToAll;

	private final boolean autostartFirstPlayList;

	private final List names;

	/**
	 * @param names the five digit names of the playlists, e.g. "00001"
	 */
	public TableOfAccessiblePlayLists(boolean accessToAll, boolean autostartFirstPlayList, List names)
	{
		this.accessToAll = accessToAll;
		this.autostartFirstPlayList = autostartFirstPlayList;
		this.names = names;
	}

	/**
	 * @return whether the title may play every playlist of the disc
	 */
	public boolean isAccessToAllFlag()
	{
		return accessToAll;
	}

	/**
	 * @return whether the first playlist of the table starts with the title
	 */
	public boolean isAutostartFirstPlayListFlag()
	{
		return autostartFirstPlayList;
	}

	public int getNumberOfAccPlayLists()
	{
		// Counts the stored list rather than the count field of the file; a null list makes this
		// throw NullPointerException.
		return names.size();
	}

	/**
	 * @return the five digit names of the playlists (Strings), in the order of the table
	 */
	public List getListOfPlayListFileName()
	{
		return names;
	}

	public String toString()
	{
		return "TableOfAccessiblePlayLists[accessToAll=" + accessToAll + ", autostart=" + autostartFirstPlayList
			+ ", " + names + "]";
	}
}
