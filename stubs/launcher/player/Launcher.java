package player;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringTokenizer;

import org.bluray.ui.event.HRcEvent;

import com.philips.bluray.application.lifecycle.BDJManager;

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
 * <li>key n: press the remote control's key of key code n (HRcEvent, KeyEvent)</li>
 * <li>quit: stop the platform and end</li>
 * </ul>
 * <p>
 * Usage: player.Launcher DISC_DIRECTORY [TITLE]
 */
public class Launcher
{
	/**
	 * The player's fixed VFS and disc root, as the player's mount point of the drive: a symbolic
	 * link to the inserted disc's directory, none while no disc is in.
	 */
	private static Path root;

	/**
	 * Loads the native stand-in, libbdjplayer.so from java.library.path. It must come before the
	 * platform's classes with native methods are used.
	 */
	public static void loadNatives()
	{
		System.loadLibrary("bdjplayer");
	}

	/**
	 * For the tests (the launcher does not read them).
	 *
	 * @return the lifecycle states the platform has reported to the player, as pairs of state and
	 *         title, the oldest first
	 */
	public static native int[] reportedStates();

	/**
	 * For the tests (the launcher does not read them).
	 *
	 * @return the titles the applications have asked the player for, as pairs of title (-1 for a
	 *         stop of the title) and restart flag (1 or 0), the oldest first
	 */
	public static native int[] requestedTitles();

	/**
	 * The player is to play the title: its registers PSR 4 and 36 name it, before the platform
	 * starts the title.
	 */
	public static native void setTitleRegisters(int title);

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

		BDJManager player = BDJManager.getInstance();
		player.start();
		setTitleRegisters(title);
		player.startTitle(title);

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
					title = Integer.parseInt(words.nextToken());
					setTitleRegisters(title);
					player.startTitle(title);
				}
				else if (command.equals("stop"))
				{
					player.stopTitle();
				}
				else if (command.equals("eject"))
				{
					Files.deleteIfExists(root);
					player.ejectDisc();
				}
				else if (command.equals("disc") && words.hasMoreTokens())
				{
					File next = new File(words.nextToken()).getAbsoluteFile();
					title = words.hasMoreTokens() ? Integer.parseInt(words.nextToken()) : 1;
					setDisc(next);
					setTitleRegisters(title);
					player.changeDisc(title);
				}
				else if (command.equals("key") && words.countTokens() == 1)
				{
					// the remote control's key, pressed then released, to the focused window
					int code = Integer.parseInt(words.nextToken());
					Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
					if (window == null)
					{
						System.err.println("No window has the focus");
						continue;
					}
					EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
					queue.postEvent(new HRcEvent(window, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
					queue.postEvent(new HRcEvent(window, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
				}
				else if (command.equals("quit"))
				{
					player.stop();
					System.exit(0);
				}
				else
				{
					System.err.println("Commands: title N, stop, eject, disc DIR [N], key N, quit");
				}
			}
			catch (NumberFormatException e)
			{
				System.err.println("Not a number: " + e.getMessage());
			}
			catch (IOException | RuntimeException e)
			{
				e.printStackTrace();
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
	 * The disc and storage properties and the player's font family, AWT's Dialog (those given with
	 * -D stay), and the bd: URL handler. The disc properties name the fixed root, in a directory of
	 * the player's own under java.io.tmpdir.
	 */
	private static void setUp(File disc) throws IOException
	{
		Path mount = Files.createTempDirectory("bdjdisc");
		mount.toFile().deleteOnExit();
		root = mount.resolve("disc");
		root.toFile().deleteOnExit();
		System.setProperty("bluray.vfs.root", root.toString());
		System.setProperty("bluray.disc.root", root.toString());
		setDisc(disc);
		File storage = new File(System.getProperty("java.io.tmpdir"), "bdjplayer");
		setDefault("dvb.persistent.root", new File(storage, "persistent").getPath());
		setDefault("bluray.bindingunit.root", new File(storage, "bindingunit").getPath());
		new File(System.getProperty("dvb.persistent.root")).mkdirs();
		new File(System.getProperty("bluray.bindingunit.root")).mkdirs();
		setDefault("bluray.default.font.name", "Dialog");

		String handlers = System.getProperty("java.protocol.handler.pkgs");
		if (handlers == null || handlers.indexOf("com.philips.bluray.net.protocol") < 0)
		{
			System.setProperty("java.protocol.handler.pkgs",
				(handlers == null ? "" : handlers + "|") + "com.philips.bluray.net.protocol");
		}
	}

	/**
	 * Puts the disc in: the fixed root links to its directory.
	 */
	private static void setDisc(File disc) throws IOException
	{
		Files.deleteIfExists(root);
		Files.createSymbolicLink(root, disc.toPath());
	}

	private static void setDefault(String property, String value)
	{
		if (System.getProperty(property) == null)
		{
			System.setProperty(property, value);
		}
	}
}
