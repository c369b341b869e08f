/*
 * Checks that once the handler package is set, a bd URL parses with bd as its protocol and the
 * text after the slashes as its host, and that opening a connection to it returns null.
 */
package com.philips.bluray.net.protocol.bd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.URL;

import org.junit.Test;

public class HandlerTest
{
	@Test
	public void bdUrlsParseOnceTheHandlerPackageIsRegistered() throws Exception
	{
		// The player registers the platform's URL handlers at start.
		System.setProperty("java.protocol.handler.pkgs", "com.philips.bluray.net.protocol");
		URL url = new URL("bd://0.1");
		assertEquals("bd", url.getProtocol());
		assertEquals("0.1", url.getHost());
		assertNull(url.openConnection());
	}
}
