package org.bluray.system;

/**
 * The player's registers. The player status registers (PSRs) are set by the player (for
 * example PSR 36, the number of the current title) and read by the platform and the xlets.
 */
public class RegisterAccess
{
	private static final RegisterAccess instance = new RegisterAccess();

	private final int[] psrs = new int[128];

	private RegisterAccess()
	{
	}

	public static RegisterAccess getInstance()
	{
		return instance;
	}

	/**
	 * @param num the number of the player status register, 0 to 127
	 * @return its value
	 */
	public int getPSR(int num)
	{
		synchronized (psrs)
		{
			return psrs[num];
		}
	}

	/**
	 * The player's side: sets a player status register.
	 *
	 * @param num the number of the register, 0 to 127
	 * @param value its new value
	 */
	public void setPSR(int num, int value)
	{
		synchronized (psrs)
		{
			psrs[num] = value;
		}
	}
}
