/*
 * Answers every harness prompt the same way: it logs the test id, control code and message, then
 * returns 0. The private constructor leaves only the static method.
 */
package org.dvb.test;

import java.io.IOException;

import com.philips.bluray.logger.Log;

/**
 * The link of a test application to the test harness. The player has no harness attached: a
 * prompt goes to the log and is answered with 0.
 */
public class DVBTest
{
	private static final String ENTNAME = DVBTest.class.getName();

	private DVBTest()
	{
	}

	/**
	 * @param id the test, or null
	 * @param controlCode what the harness is asked to do
	 * @return the harness's answer
	 */
	public static int prompt(String id, int controlCode, String message) throws IOException
	{
		// A null id goes through string concatenation and is logged as "null".
		Log.info(ENTNAME, "prompt(" + id + ", " + controlCode + "): " + message);
		return 0;
	}
}
