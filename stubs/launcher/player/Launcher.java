package player;

/**
 * Stand-in for the player firmware's start of the BD-J platform (the host program, not rebuilt):
 * it loads the native stand-in library (stubs/native), as the firmware provides the platform's
 * native methods.
 */
public class Launcher
{
	/**
	 * Loads the native stand-in, libbdjplayer.so from java.library.path. It must come before the
	 * platform's classes with native methods are used.
	 */
	public static void loadNatives()
	{
		System.loadLibrary("bdjplayer");
	}
}
