/*
 * Provides a URL stream handler whose openConnection returns null for every URL, without opening
 * anything.
 */
package com.philips.bluray.net.protocol.bd;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler
{
   protected URLConnection openConnection( URL url ) throws IOException
   {
      return null;
   }
}
