/*
 * Singleton front to the player's registers. Reads go through a native method, so values come from
 * the player, not from Java state.
 */
package org.bluray.system;

/**
 * The player's registers. The player status registers (PSRs) are set by the player (for
 * example PSR 36, the number of the current title) and read by the platform and the xlets.
 */
public class RegisterAccess
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final RegisterAccess instance = new RegisterAccess();

	private RegisterAccess()
	{
	}

	public static RegisterAccess getInstance()
	{
		return instance;
	}

	/**
	 * @param num the number of the player status register, 0 to 127
	 * @return its value, from the player
	 */
	public native int getPSR(int num);
}
