/*
 * Holds the file access info string exactly as BDJObject.read reads it, without splitting on ';',
 * so callers must parse the paths themselves.
 */
package com.philips.bluray.application.bdjo;

/**
 * The file access info of a BDJO: the files and directories of the disc the title's
 * applications may read.
 */
public class FileAccessInfo
{
	private final String directoryPaths;

	FileAccessInfo(String directoryPaths)
	{
		this.directoryPaths = directoryPaths;
	}

	/**
	 * @return the paths relative to the VFS root, ';' separated; "" for none
	 */
	public String getDirectoryPaths()
	{
		return directoryPaths;
	}
}
