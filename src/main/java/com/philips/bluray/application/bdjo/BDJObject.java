/*
 * Singleton that holds the sections of the last BDJO read, for the rest of the platform to query.
 * read walks the stream in section order. The terminal info, the app cache info, the application
 * table and each descriptor are first copied into their own byte-array stream by section, so a
 * parser that reads less than its section still leaves the outer stream at the next one. All six
 * results are built in locals and assigned only at the end, so a failed read leaves the previous
 * BDJO whole. read and the getters are synchronized on the instance.
 */
package com.philips.bluray.application.bdjo;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import com.philips.bluray.io.UnsignedByteEnabledInputStream;
import com.philips.bluray.logger.Log;

/**
 * The BDJO of a title, as last read: after the header (see BDJOPlayListParser) the sections follow
 * each other in this order. Integers are big endian, strings are not terminated.
 * <ul>
 * <li>Terminal info: u32 length; the 5 character default font ("*****" for none); a byte
 * initial_HAVi_configuration_id(4) menu_call_mask(1) title_search_mask(1) reserved(2); 4
 * reserved bytes.</li>
 * <li>App cache info: u32 length; u8 number of entries; a reserved byte; per entry u8 type (1 JAR
 * file, 2 directory), its 5 character name, a 3 character language code, 3 reserved bytes.</li>
 * <li>Table of accessible playlists (BDJOPlayListParser).</li>
 * <li>Application management table: u32 length; u8 number of applications; a reserved byte; per
 * application u8 control code, u8 type(4) reserved(4), u32 organization id, u16 application id,
 * and its descriptor: u8 tag, a reserved byte, u32 length, 4 reserved bytes, u16
 * profile_count(4) reserved(12), per profile u16 profile, u8 major, minor and micro version and a
 * reserved byte; u8 priority; u8 binding(2) visibility(2) reserved(4); u16 length of the names,
 * per name a 3 character language code, u8 length and the name, a pad byte when their length is
 * odd; then the icon locator, the base directory, the class path extension and the initial class
 * name, each a u8 length and the string with a pad byte when the length is even, the icon's u16
 * flags after the icon locator; u8 length of the parameters, per parameter u8 length and the
 * parameter, a pad byte when their length is even.</li>
 * <li>Key interest table: 32 bits, see KeyInterestTable.</li>
 * <li>File access info: u16 length; the ';' separated paths; a pad byte when the length is odd.</li>
 * </ul>
 */
public class BDJObject
{
	private static final String ENTNAME = BDJObject.class.getName();

	private static final BDJObject instance = new BDJObject();

	/**
	 * All six section fields stay null until the first successful read.
	 */
	private TerminalInfo terminalInfo = null;

	private AppCacheInfo appCacheInfo = null;

	private TableOfAccessiblePlayLists tableOfAccessiblePlayLists = null;

	private ApplicationManagementTable applicationManagementTable = null;

	private KeyInterestTable keyInterestTable = null;

	private FileAccessInfo fileAccessInfo = null;

	private BDJObject()
	{
	}

	public static BDJObject getInstance()
	{
		return instance;
	}

	/**
	 * Reads a whole BDJO file; its content replaces that of the BDJO read before, unless the file
	 * cannot be read.
	 */
	public synchronized void read(UnsignedByteEnabledInputStream in) throws IOException, BDJOParseException
	{
		try
		{
			// The returned start addresses are not used here: read relies on each section directly
			// following the one before it.
			BDJOPlayListParser.readHeader(in);
			// readHeader consumed 32 bytes, so this skips the 16 reserved bytes to reach the
			// terminal info at offset 48.
			in.skipNBytes(BDJOPlayListParser.HEADER_LENGTH - 32);
			TerminalInfo terminal = readTerminalInfo(section(in, in.readUnsignedInt()));
			AppCacheInfo appCache = readAppCacheInfo(section(in, in.readUnsignedInt()));
			// The playlist table is read from the outer stream; its own length check and trailing
			// skip keep the stream aligned on the next section.
			TableOfAccessiblePlayLists playLists = BDJOPlayListParser.readTable(in);
			ApplicationManagementTable applications = readApplications(section(in, in.readUnsignedInt()));
			// The key interest table has no length field: it is exactly 32 bits.
			KeyInterestTable keys = new KeyInterestTable(in.readUnsignedInt());
			int length = in.readUnsignedShort();
			// The file access info is read straight from the outer stream, so a pad byte after an
			// odd length is left unread.
			FileAccessInfo files = new FileAccessInfo(in.readString(length));
			// Assigning only after every section has parsed keeps all six fields from the same
			// file.
			terminalInfo = terminal;
			appCacheInfo = appCache;
			tableOfAccessiblePlayLists = playLists;
			applicationManagementTable = applications;
			keyInterestTable = keys;
			fileAccessInfo = files;
		}
		catch (EOFException e)
		{
			// A short outer stream ends up here, and so does a section whose declared length is
			// larger than the bytes left, because section throws EOFException itself.
			throw new BDJOParseException("BDJO file truncated, or a section longer than its length");
		}
		// Reached only after a successful read, since every failure path throws. The table's
		// toString supplies its flags and names.
		Log.debug(ENTNAME, "Read BDJO: " + applicationManagementTable.getListOfApplications().size() + " applications, "
			+ tableOfAccessiblePlayLists);
	}

	/**
	 * @return a stream of the next length bytes, the body of a section
	 */
	private static UnsignedByteEnabledInputStream section(UnsignedByteEnabledInputStream in, long length) throws IOException
	{
		// Lengths above Integer.MAX_VALUE are capped for readNBytes, so the result is shorter than
		// length and reported as EOF too. A zero length gives an empty stream.
		byte[] body = in.readNBytes((int) Math.min(length, Integer.MAX_VALUE));
		if (body.length < length)
		{
			throw new EOFException();
		}
		return new UnsignedByteEnabledInputStream(new ByteArrayInputStream(body));
	}

	private static TerminalInfo readTerminalInfo(UnsignedByteEnabledInputStream in) throws IOException
	{
		String font = in.readString(5);
		int flags = in.readUnsignedByte();
		// The flags byte holds the HAVi id in its top four bits, the menu call mask in bit 3 and
		// the title search mask in bit 2; e.g. 0x38 gives id 3, menu call masked and title search
		// not masked.
		return new TerminalInfo(font, flags >> 4, (flags & 0x08) != 0, (flags & 0x04) != 0);
	}

	private static AppCacheInfo readAppCacheInfo(UnsignedByteEnabledInputStream in) throws IOException
	{
		int count = in.readUnsignedByte();
		// Skips the reserved byte after the count.
		in.readUnsignedByte();
		List entries = new ArrayList(count);
		for (int i = 0; i < count; i++)
		{
			int type = in.readUnsignedByte();
			String name = in.readString(5);
			String language = in.readString(3);
			// Skips the 3 reserved bytes, so each entry takes 1 + 5 + 3 + 3 = 12 bytes.
			in.skipNBytes(3);
			entries.add(new AppCacheInfoEntry(type, name, language));
		}
		return new AppCacheInfo(entries);
	}

	private static ApplicationManagementTable readApplications(UnsignedByteEnabledInputStream in) throws IOException
	{
		int count = in.readUnsignedByte();
		in.readUnsignedByte();
		Vector applications = new Vector(count);
		for (int i = 0; i < count; i++)
		{
			int controlCode = in.readUnsignedByte();
			// The application type is the top four bits; the low four are reserved.
			int type = in.readUnsignedByte() >> 4;
			int organizationId = in.readInt();
			int applicationId = in.readUnsignedShort();
			int tag = in.readUnsignedByte();
			in.readUnsignedByte();
			// The descriptor is parsed from a copy of exactly its declared length, so the outer
			// stream moves on to the next application whatever readDescriptor consumes.
			ApplicationDescriptor descriptor = readDescriptor(tag, section(in, in.readUnsignedInt()));
			applications.add(new ApplicationInfo(controlCode, type, organizationId, applicationId, descriptor));
		}
		return new ApplicationManagementTable(applications);
	}

	private static ApplicationDescriptor readDescriptor(int tag, UnsignedByteEnabledInputStream in) throws IOException
	{
		// Skips the 4 reserved bytes that open the descriptor body.
		in.skipNBytes(4);
		// profile_count is the top 4 bits, so at most 15 profiles; e.g. 0x1000 gives 1.
		int profileCount = in.readUnsignedShort() >> 12;
		Vector profiles = new Vector(profileCount);
		for (int i = 0; i < profileCount; i++)
		{
			profiles.add(new ApplicationProfile(in.readUnsignedShort()));
			// Skips the major, minor and micro version bytes and the reserved byte.
			in.skipNBytes(4);
		}
		int priority = in.readUnsignedByte();
		int flags = in.readUnsignedByte();
		int namesLength = in.readUnsignedShort();
		Vector names = new Vector();
		Vector languageCodes = new Vector();
		// Each name costs 4 bytes plus its length: 3 for the language code and 1 for the length
		// byte, so a 5 character name adds 9. The loop only stops once read reaches namesLength,
		// so the last entry is always read whole; a namesLength of 0 reads no names.
		for (int read = 0; read < namesLength;)
		{
			languageCodes.add(in.readString(3));
			int length = in.readUnsignedByte();
			names.add(in.readString(length));
			read += 4 + length;
		}
		// A pad byte follows an odd names length; e.g. namesLength 9 is followed by one pad byte.
		skipPad(in, namesLength % 2 == 1);
		String iconLocator = readPaddedString(in);
		// The icon flags sit between the icon locator, after its pad byte, and the base directory.
		int iconFlags = in.readUnsignedShort();
		String baseDirectory = readPaddedString(in);
		String classpathExtension = readPaddedString(in);
		String initialClassName = readPaddedString(in);
		int parametersLength = in.readUnsignedByte();
		Vector parameters = new Vector();
		for (int read = 0; read < parametersLength;)
		{
			int length = in.readUnsignedByte();
			parameters.add(in.readString(length));
			// Each parameter costs 1 length byte plus its characters.
			read += 1 + length;
		}
		// The padding rule here is the opposite of the names: an even length, including 0, is
		// followed by a pad byte.
		skipPad(in, parametersLength % 2 == 0);
		// flags >> 6 gives the two binding bits and (flags >> 4) & 3 the two visibility bits; the
		// low four bits are reserved.
		return new ApplicationDescriptor(tag, profiles, priority, flags >> 6, (flags >> 4) & 3, names, languageCodes,
			iconLocator, iconFlags, baseDirectory, classpathExtension, initialClassName, parameters);
	}

	/**
	 * @return a string of a u8 length, followed by a pad byte when the length is even
	 */
	private static String readPaddedString(UnsignedByteEnabledInputStream in) throws IOException
	{
		int length = in.readUnsignedByte();
		String s = in.readString(length);
		// The u8 length plus an even string is odd, so the pad byte makes the field's total even;
		// e.g. length 4 uses 1 + 4 + 1 = 6 bytes, and length 5 uses 6 bytes with no pad.
		skipPad(in, length % 2 == 0);
		return s;
	}

	private static void skipPad(UnsignedByteEnabledInputStream in, boolean pad) throws IOException
	{
		if (pad)
		{
			in.readUnsignedByte();
		}
	}

	/**
	 * Each getter returns null until the first successful read, and after that the objects of the
	 * last successful read.
	 */
	public synchronized TerminalInfo getTerminalInfo()
	{
		return terminalInfo;
	}

	public synchronized AppCacheInfo getAppCacheInfo()
	{
		return appCacheInfo;
	}

	public synchronized TableOfAccessiblePlayLists getTableOfAccessiblePlayLists()
	{
		return tableOfAccessiblePlayLists;
	}

	public synchronized ApplicationManagementTable getApplicationManagementTable()
	{
		return applicationManagementTable;
	}

	public synchronized KeyInterestTable getKeyInterestTable()
	{
		return keyInterestTable;
	}

	public synchronized FileAccessInfo getFileAccessInfo()
	{
		return fileAccessInfo;
	}
}
