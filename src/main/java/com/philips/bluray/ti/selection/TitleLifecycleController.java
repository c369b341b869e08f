/*
 * Defines how the application manager drives titles. startTitle presents a title with its
 * playlists and applications, and stopTitleConditional tears it down while keeping the playlists
 * that are still accessible. The two queries report which playlists the running title may use.
 * Both start and stop may throw IllegalStateException.
 */
package com.philips.bluray.ti.selection;

import java.util.List;

/**
 * The platform's control of the title context: the application manager starts and stops titles
 * through it.
 */
public interface TitleLifecycleController
{
	/**
	 * Presents the title: its accessible playlists, the first one started when startFromPlaylist,
	 * and its applications started.
	 *
	 * @param playlists the five digit names of the accessible playlists
	 * @param allPlaylists whether every playlist of the disc is accessible
	 * @param applications the AppIDs of the applications to start
	 */
	void startTitle(int titleNumber, List playlists, boolean startFromPlaylist, boolean allPlaylists,
		List applications) throws IllegalStateException;

	/**
	 * Stops the title: the applications are removed, and the players of playlists that are not
	 * in playlists are closed unless allPlaylists.
	 *
	 * @param keepLast whether another title follows at once
	 */
	void stopTitleConditional(List applications, List playlists, boolean allPlaylists, boolean keepLast)
		throws IllegalStateException;

	/**
	 * True when every playlist of the disc is accessible, not only the listed ones.
	 */
	boolean isAllPlaylistsAvailable();

	/**
	 * @return the BDLocators of the accessible playlists
	 */
	List getAvailablePlaylists();
}
