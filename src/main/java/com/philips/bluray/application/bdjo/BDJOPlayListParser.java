/*
 * Opens one BDJO file by its number, checks its type and version, skips to the table of accessible
 * playlists by its start address, and decodes the table. The result stays in the instance until
 * the next read. readHeader and readTable are shared with BDJObject, which reads the whole file in
 * order, so each must leave the stream exactly after the bytes it consumes.
 */
package com.philips.bluray.application.bdjo;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.UnsignedByteEnabledInputStream;

/**
 * Reads the table of accessible playlists of a title's BDJO file, BDMV/BDJO/nnnnn.bdjo under the
 * VFS root, and the header before it.
 * <p>
 * Header: "BDJO", the version "0200" or "0100", the start addresses (u32) of the six sections:
 * terminal info, app cache info, table of accessible playlists, application management table,
 * key interest table, file access info; 16 reserved bytes. Table of accessible playlists: u32
 * length, u16 number_of_playlists(11) access_to_all(1) autostart_first_playlist(1) reserved(3),
 * u16 reserved, then per playlist its 5 character name and a reserved byte. Integers are big
 * endian. BDJObject reads the header and the table of a whole BDJO with the same methods.
 */
public class BDJOPlayListParser
{
	/** the size of the header, up to the first section */
	static final int HEADER_LENGTH = 48;

	/** the index of the table of accessible playlists in the header's start addresses */
	private static final int PLAYLIST_TABLE = 2;

	/**
	 * Null until a read succeeds. It is assigned only after readTable returns, so a failed read
	 * leaves the previous table in place.
	 */
	private TableOfAccessiblePlayLists table = null;

	/**
	 * Reads the table of accessible playlists of the BDJO file.
	 *
	 * @param bdjoFileName the number of the BDJO file
	 */
	public void read(int bdjoFileName) throws BDJOParseException, IOException
	{
		// %05d pads the number to five digits, so 12 becomes BDMV/BDJO/00012.bdjo.
		String path = PathFactory.getPath(PathFactory.getRootVfs(), String.format("BDMV/BDJO/%05d.bdjo", bdjoFileName));
		UnsignedByteEnabledInputStream in = new UnsignedByteEnabledInputStream(new FileInputStream(path));
		try
		{
			long start = readHeader(in)[PLAYLIST_TABLE];
			// A start address below 48 would point into the header, and the skip below would then
			// be negative.
			if (start < HEADER_LENGTH)
			{
				throw new BDJOParseException("Table of accessible playlists inside the header of " + path);
			}
			// readHeader consumed 32 bytes, so skipping start - 32 lands on the table; e.g. start
			// 96 skips 64 bytes, which passes the 16 reserved header bytes and 48 bytes of earlier
			// sections.
			in.skipNBytes(start - 32);
			table = readTable(in);
		}
		catch (EOFException e)
		{
			// An EOFException from any read is turned into a parse error, so callers handle one
			// exception type for a short file.
			throw new BDJOParseException("Truncated BDJO file " + path);
		}
		finally
		{
			// Closes the file on success and on every failure path.
			in.close();
		}
	}

	public TableOfAccessiblePlayLists getTableOfAccessiblePlayLists()
	{
		return table;
	}

	/**
	 * Reads the header up to the reserved bytes: its first 32 bytes.
	 *
	 * @return the start addresses of the six sections
	 */
	static long[] readHeader(UnsignedByteEnabledInputStream in) throws BDJOParseException, IOException
	{
		String type = in.readString(4);
		String version = in.readString(4);
		if (!"BDJO".equals(type) || !("0200".equals(version) || "0100".equals(version)))
		{
			throw new BDJOParseException("Not a BDJO file: " + type + version);
		}
		long[] addresses = new long[6];
		for (int i = 0; i < addresses.length; i++)
		{
			addresses[i] = in.readUnsignedInt();
		}
		return addresses;
	}

	/**
	 * Reads the table of accessible playlists section.
	 */
	static TableOfAccessiblePlayLists readTable(UnsignedByteEnabledInputStream in) throws BDJOParseException, IOException
	{
		long length = in.readUnsignedInt();
		int flags = in.readUnsignedShort();
		in.readUnsignedShort();
		// The count is the top 11 bits of the u16; e.g. flags 0x0048 gives count 2, access_to_all
		// clear and autostart_first_playlist set.
		int count = flags >> 5;
		// The length covers the 4 bytes after it plus 6 bytes per playlist, so 2 playlists need at
		// least 16. A shorter length is rejected before anything is read or skipped.
		if (length < 4 + 6 * count)
		{
			throw new BDJOParseException("Table of accessible playlists too short for " + count + " playlists");
		}
		List names = new ArrayList(count);
		for (int i = 0; i < count; i++)
		{
			names.add(in.readString(5));
			// Discards the reserved byte after each name.
			in.readUnsignedByte();
		}
		// Skips any bytes the length declares beyond the entries, so the stream ends exactly at
		// the next section; with length 16 and 2 playlists nothing is skipped.
		in.skipNBytes(length - 4 - 6 * count);
		return new TableOfAccessiblePlayLists((flags & 0x10) != 0, (flags & 0x08) != 0, names);
	}
}
