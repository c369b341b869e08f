/*
 * Adds unsigned int reads and fixed length string reads to DataInputStream, for parsing the disc's
 * binary files.
 */
package com.philips.bluray.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the unsigned big endian integers and the fixed length strings of the disc's binary files.
 */
public class UnsignedByteEnabledInputStream extends DataInputStream
{
	public UnsignedByteEnabledInputStream(InputStream in)
	{
		super(in);
	}

	/**
	 * @return the next four bytes as an unsigned integer
	 */
	public final long readUnsignedInt() throws IOException
	{
		// The mask widens the signed int: bytes FF FF FF FF read as -1 and come back as
		// 4294967295.
		return readInt() & 0xffffffffL;
	}

	/**
	 * @return the next n bytes as a UTF-8 string
	 */
	public final String readString(int n) throws IOException
	{
		byte[] bytes = new byte[n];
		// readFully throws EOFException when the stream ends before n bytes have been read.
		readFully(bytes);
		return new String(bytes, "UTF-8");
	}
}
