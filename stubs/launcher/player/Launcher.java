package player;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.PackageManager;

/**
 * Stand-in for the player firmware's start of the BD-J platform (the host program, not rebuilt):
 * it loads the native stand-in library (stubs/native), as the firmware provides the platform's
 * native methods, points the platform at a disc directory, starts the platform and a title of the
 * disc through BDJManager, and keeps running with the xlets' window. The user's commands on the
 * standard input are the player's buttons:
 * <ul>
 * <li>title n: play BD-J title n</li>
 * <li>stop: stop the BD-J title</li>
 * <li>eject: take the disc out</li>
 * <li>disc DIR [n]: put the disc of the directory in and play its title n (1)</li>
 * <li>quit: stop the platform and end</li>
 * </ul>
 * Like the firmware through JNI, it reaches the platform's start by its name.
 * <p>
 * Usage: player.Launcher DISC_DIRECTORY [TITLE]
 */
public class Launcher
{
	private static final String MANAGER = "com.philips.bluray.application.lifecycle.BDJManager";

	private static final String PREFIX = "com.philips.bluray";

	/**
	 * Loads the native stand-in, libbdjplayer.so from java.library.path. It must come before the
	 * platform's classes with native methods are used.
	 */
	public static void loadNatives()
	{
		System.loadLibrary("bdjplayer");
	}

	/**
	 * @return the lifecycle states the platform has reported to the player, as pairs of state and
	 *         title, the oldest first
	 */
	public static native int[] reportedStates();

	/**
	 * @return the titles the applications have asked the player for, as pairs of title (-1 for a
	 *         stop of the title) and restart flag (1 or 0), the oldest first
	 */
	public static native int[] requestedTitles();

	public static void main(String[] args) throws Exception
	{
		if (args.length < 1 || args.length > 2)
		{
			System.err.println("Usage: player.Launcher DISC_DIRECTORY [TITLE]");
			System.exit(2);
		}
		loadNatives();
		File disc = new File(args[0]).getAbsoluteFile();
		if (!new File(disc, "BDMV").isDirectory())
		{
			System.err.println(disc + " is not a disc directory: it has no BDMV directory");
			System.exit(2);
		}
		int title = (args.length > 1) ? Integer.parseInt(args[1]) : 1;
		setUp(disc);

		call("start", -1);
		call("startTitle", title);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
		{
			StringTokenizer words = new StringTokenizer(line);
			if (!words.hasMoreTokens())
			{
				continue;
			}
			String command = words.nextToken();
			try
			{
				if (command.equals("title") && words.countTokens() == 1)
				{
					call("startTitle", Integer.parseInt(words.nextToken()));
				}
				else if (command.equals("stop"))
				{
					call("stopTitle", -1);
				}
				else if (command.equals("eject"))
				{
					System.clearProperty("bluray.vfs.root");
					call("ejectDisc", -1);
				}
				else if (command.equals("disc") && words.hasMoreTokens())
				{
					File next = new File(words.nextToken()).getAbsoluteFile();
					setDisc(next);
					call("changeDisc", words.hasMoreTokens() ? Integer.parseInt(words.nextToken()) : 1);
				}
				else if (command.equals("quit"))
				{
					call("stop", -1);
					System.exit(0);
				}
				else
				{
					System.err.println("Commands: title N, stop, eject, disc DIR [N], quit");
				}
			}
			catch (NumberFormatException e)
			{
				System.err.println("Not a title number: " + e.getMessage());
			}
		}
		// without commands the player keeps running with the xlets' window until it is ended
		Object forever = new Object();
		synchronized (forever)
		{
			forever.wait();
		}
	}

	/**
	 * The disc and storage properties (those given with -D stay), the bd: URL handler and the
	 * platform's JMF protocol and content prefixes.
	 */
	private static void setUp(File disc) throws IOException
	{
		setDisc(disc);
		File storage = new File(System.getProperty("java.io.tmpdir"), "bdjplayer");
		setDefault("dvb.persistent.root", new File(storage, "persistent").getPath());
		setDefault("bluray.bindingunit.root", new File(storage, "bindingunit").getPath());
		new File(System.getProperty("dvb.persistent.root")).mkdirs();
		new File(System.getProperty("bluray.bindingunit.root")).mkdirs();

		String handlers = System.getProperty("java.protocol.handler.pkgs");
		if (handlers == null || handlers.indexOf("com.philips.bluray.net.protocol") < 0)
		{
			System.setProperty("java.protocol.handler.pkgs",
				(handlers == null ? "" : handlers + "|") + "com.philips.bluray.net.protocol");
		}
		Vector protocols = PackageManager.getProtocolPrefixList();
		if (!protocols.contains(PREFIX))
		{
			protocols.add(0, PREFIX);
			PackageManager.setProtocolPrefixList(protocols);
		}
		Vector contents = PackageManager.getContentPrefixList();
		if (!contents.contains(PREFIX))
		{
			contents.add(0, PREFIX);
			PackageManager.setContentPrefixList(contents);
		}
	}

	private static void setDisc(File disc)
	{
		System.setProperty("bluray.vfs.root", disc.getPath());
		System.setProperty("bluray.disc.root", disc.getPath());
	}

	private static void setDefault(String property, String value)
	{
		if (System.getProperty(property) == null)
		{
			System.setProperty(property, value);
		}
	}

	/**
	 * Calls BDJManager.getInstance().method(argument), or method() for a negative argument.
	 */
	private static void call(String method, int argument) throws ReflectiveOperationException
	{
		Class manager = Class.forName(MANAGER);
		Object instance = manager.getMethod("getInstance").invoke(null);
		try
		{
			if (argument < 0)
			{
				manager.getMethod(method).invoke(instance);
			}
			else
			{
				manager.getMethod(method, int.class).invoke(instance, Integer.valueOf(argument));
			}
		}
		catch (InvocationTargetException e)
		{
			e.getCause().printStackTrace();
		}
	}
}
