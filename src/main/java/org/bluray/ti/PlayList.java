package org.bluray.ti;

/**
 * A playlist of the disc.
 */
public interface PlayList
{
	/**
	 * @return the playlist's number, that of its file BDMV/PLAYLIST/nnnnn.mpls
	 */
	int getId();
}
