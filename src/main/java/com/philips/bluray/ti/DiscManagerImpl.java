/*
 * Provides the platform's single DiscManager and lazily resolves the current disc from the id file
 * under the VFS root. getCurrentDisc reads the file once, under the class lock it shares with the
 * static reset, and caches the result, including the null that means no disc. reset clears the
 * cache so the next call reads the file again.
 */
package com.philips.bluray.ti;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.logger.Log;

/**
 * The platform's disc manager. The current disc is the one under the VFS root: its id is read
 * from CERTIFICATE/id.bdmv when it is first asked for, and kept until reset().
 * <p>
 * id.bdmv: [0,4) type indicator "BDID", [4,8) version, [8,40) reserved, [40,44) organization id,
 * [44,60) disc id. The disc id is given as 32 lower case hex digits.
 */
public class DiscManagerImpl extends DiscManager
{
	private static final String ENTNAME = DiscManagerImpl.class.getName();

	private static final int DISC_ID_OFFSET = 44;

	private static final int DISC_ID_LENGTH = 16;

	private static DiscManagerImpl instance = null;

	private Disc currentDisc = null;

	/**
	 * Kept separate from currentDisc so that a read which found no disc is not repeated on every
	 * call.
	 */
	private boolean discRead = false;

	private DiscManagerImpl()
	{
	}

	public static synchronized DiscManagerImpl getInstance()
	{
		if (instance == null)
		{
			instance = new DiscManagerImpl();
		}
		return instance;
	}

	/**
	 * Forgets the current disc; the next request reads the disc under the VFS root again.
	 */
	public static synchronized void reset()
	{
		if (instance != null)
		{
			instance.currentDisc = null;
			instance.discRead = false;
		}
	}

	public Disc getCurrentDisc()
	{
		// Locks the class, as the static reset does, so a reset cannot run between the read and
		// the setting of discRead.
		synchronized (DiscManagerImpl.class)
		{
			if (!discRead)
			{
				// the disc is read with the platform's rights, also when an xlet asks first
				currentDisc = (Disc) AccessController.doPrivileged(new PrivilegedAction()
				{
					public Object run()
					{
						return readDisc();
					}
				});
				// Set even when readDisc returned null.
				discRead = true;
			}
			return currentDisc;
		}
	}

	/**
	 * @return the id of the current disc, or null when there is no disc
	 */
	public String getCurrentDiscId()
	{
		Disc disc = getCurrentDisc();
		return (disc == null) ? null : disc.getId();
	}

	private static Disc readDisc()
	{
		String root = PathFactory.getRootVfs();
		if (root == null)
		{
			Log.info(ENTNAME, "No VFS root set: no disc");
			return null;
		}
		File idFile = new File(PathFactory.getPath(root, "CERTIFICATE/id.bdmv"));
		byte[] data;
		try
		{
			data = Files.readAllBytes(idFile.toPath());
		}
		catch (IOException e)
		{
			Log.info(ENTNAME, "No disc: " + idFile + " cannot be read");
			return null;
		}
		// The disc id ends at byte 60, so a shorter file gives no disc.
		if (data.length < DISC_ID_OFFSET + DISC_ID_LENGTH)
		{
			Log.error(ENTNAME, idFile + " is too short for a disc id");
			return null;
		}
		StringBuffer id = new StringBuffer();
		for (int i = DISC_ID_OFFSET; i < DISC_ID_OFFSET + DISC_ID_LENGTH; i++)
		{
			// The shift and mask turn each byte into two hex digits whatever its sign: byte 0xA3
			// gives 'a' then '3', so 16 bytes make 32 characters.
			id.append(Character.forDigit((data[i] >> 4) & 0xf, 16));
			id.append(Character.forDigit(data[i] & 0xf, 16));
		}
		Log.info(ENTNAME, "Current disc id " + id);
		return new DiscImpl(id.toString());
	}

	private static class DiscImpl implements Disc
	{
		private final String id;

		DiscImpl(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}
}
