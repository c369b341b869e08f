package com.philips.bluray.ti;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: a disc directory with its CERTIFICATE/id.bdmv, made the current disc of the
 * platform as the player does at a disc change (VFS root property, then DiscManagerImpl.reset).
 */
public class TestDisc
{
	public static File create() throws IOException
	{
		File root = Files.createTempDirectory("disc").toFile();
		new File(root, "CERTIFICATE").mkdirs();
		System.setProperty("bluray.vfs.root", root.getPath());
		DiscManagerImpl.reset();
		return root;
	}

	/**
	 * Writes id.bdmv with the 16 bytes of discId (32 hex digits) and makes it the current disc.
	 */
	public static void insert(File root, String discId) throws IOException
	{
		byte[] data = new byte[60];
		System.arraycopy("BDID0200".getBytes("US-ASCII"), 0, data, 0, 8);
		for (int i = 0; i < 16; i++)
		{
			data[44 + i] = (byte) Integer.parseInt(discId.substring(2 * i, 2 * i + 2), 16);
		}
		Files.write(new File(root, "CERTIFICATE/id.bdmv").toPath(), data);
		DiscManagerImpl.reset();
	}

	public static void eject(File root)
	{
		new File(root, "CERTIFICATE/id.bdmv").delete();
		DiscManagerImpl.reset();
	}
}
