/*
 * Drives DSMCCObject loads of files inside mounted disc JARs. The setup builds a disc with two
 * signed JARs and registers both as mountable, so that paths under the mount prefix resolve. JAR
 * 00001 holds a stream entry and a text entry. JAR 00002 has its entry rewritten after signing.
 * The tests cover synchronous and asynchronous loads, signers, unload, abort and refused inputs,
 * and Listener hands the single asynchronous event from the load thread to the test thread.
 */
package org.dvb.dsmcc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.io.dsmcc.JarInfo;
import com.philips.bluray.io.dsmcc.JarInfoManager;
import com.philips.bluray.io.dsmcc.JarMountInfo;
import com.philips.bluray.ti.TestDisc;

import player.Launcher;

public class DSMCCObjectTest
{
	private static final String DISC_ID = "00001abcdef0123456789abcdef01234";

	/**
	 * The signing key; its certificate is what getSigners must report for entries of JAR 00001.
	 */
	private static KeyStore.PrivateKeyEntry key;

	/** the mounted directory of JAR 00001 */
	private static String jar;

	@BeforeClass
	public static void mountSignedJar() throws Exception
	{
		Launcher.loadNatives();
		File disc = TestDisc.create();
		TestDisc.insert(disc, DISC_ID);
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes stream = new Attributes();
		// Marks img/a.png as a stream object in the manifest, which isStream then reports.
		stream.putValue("DSMCC-Object-Kind", "stream");
		manifest.getEntries().put("img/a.png", stream);
		// The array alternates entry names and their contents.
		File file = TestDisc.writeJar(disc, "00001", manifest, new String[] { "img/a.png", "picture", "img/b.txt", "text" });
		key = TestDisc.newKey("CN=Leaf, O=Studio.00000001");
		TestDisc.sign(file, key, "SHA-256", "SHA256withRSA");
		// a JAR of the application cache with an entry changed after signing
		File tampered = TestDisc.writeJar(disc, "00002", manifest, new String[] { "img/a.png", "picture" });
		TestDisc.sign(tampered, key, "SHA-256", "SHA256withRSA");
		// A zip file system over the signed JAR replaces one entry's bytes without signing again;
		// closing it writes the change into the file.
		FileSystem zip = FileSystems.newFileSystem(tampered.toPath(), (ClassLoader) null);
		Files.write(zip.getPath("img/a.png"), "changed".getBytes());
		zip.close();
		// as the application manager does when it starts a title
		JarInfoManager.setMountableJars(new JarMountInfo[] { new JarMountInfo(Integer.valueOf(1), new ArrayList()),
			new JarMountInfo(Integer.valueOf(2), new ArrayList()) });
		// Every path in the tests is built from this directory.
		jar = JarInfo.MOUNT_POINT_PREFIX + DISC_ID + "/00001/";
	}

	@Test
	public void anXletLoadsAFileOfItsDisc() throws Exception
	{
		DSMCCObject picture = new DSMCCObject(jar + "img/a.png");
		picture.synchronousLoad();
		assertTrue(picture.isLoaded());
		assertEquals(new File(jar + "img/a.png").toURI().toURL(), picture.getURL());
		// dataPointer holds the bytes of the loaded file.
		assertArrayEquals("picture".getBytes(), picture.dataPointer);
		assertTrue(picture.isStream());
		assertFalse(picture.isStreamEvent());
		assertTrue(picture.isObjectKindKnown());
		X509Certificate[][] signers = picture.getSigners();
		assertEquals(1, signers.length);
		assertEquals(key.getCertificate(), signers[0][0]);

		picture.unload();
		assertFalse(picture.isLoaded());
		try
		{
			// Once unloaded, the object must refuse a second unload with NotLoadedException.
			picture.unload();
			fail("a second unload");
		}
		catch (NotLoadedException expected)
		{
		}

		Listener listener = new Listener();
		// The two-argument form joins the directory and the relative path.
		DSMCCObject text = new DSMCCObject(jar, "img/b.txt");
		text.asynchronousLoad(listener);
		// The listener receives SuccessEvent from the load thread; await returns it.
		assertTrue(listener.await() instanceof SuccessEvent);
		assertTrue(text.isLoaded());
		assertFalse(text.isStream());
	}

	@Test
	public void anAbortedLoadIsReported() throws Exception
	{
		DSMCCObject text = new DSMCCObject(jar + "img/b.txt");
		Listener listener = new Listener();
		// the load thread waits for the state lock, so the abort comes while it is loading
		synchronized (text.stateObject)
		{
			text.asynchronousLoad(listener);
			text.abort();
		}
		assertTrue(listener.await() instanceof LoadingAbortedEvent);
		assertFalse(text.isLoaded());
	}

	@Test
	public void loadMistakesAreRefused() throws Exception
	{
		try
		{
			new DSMCCObject(jar + "img/none.png").synchronousLoad();
			fail("a file that does not exist was loaded");
		}
		catch (InvalidPathNameException expected)
		{
		}
		try
		{
			// The same entry name under JAR 00002, whose content no longer matches its signature,
			// is refused like a missing file.
			new DSMCCObject(jar.replace("/00001/", "/00002/") + "img/a.png").synchronousLoad();
			fail("a file of a JAR changed after signing was loaded");
		}
		catch (InvalidPathNameException expected)
		{
		}
		try
		{
			new DSMCCObject(jar + "img/a.png").abort();
			fail("an abort with nothing loading");
		}
		catch (NothingToAbortException expected)
		{
		}
		try
		{
			new DSMCCObject(jar + "img/a.png").setRetrievalMode(7);
			fail("retrieval mode 7");
		}
		catch (IllegalArgumentException expected)
		{
		}
		// An object that was never loaded has null signers.
		assertEquals(null, new DSMCCObject(jar + "img/a.png").getSigners());
	}

	private static class Listener implements AsynchronousLoadingEventListener
	{
		private AsynchronousLoadingEvent event = null;

		public synchronized void receiveEvent(AsynchronousLoadingEvent event)
		{
			this.event = event;
			// Wakes an await that is already waiting.
			notifyAll();
		}

		synchronized AsynchronousLoadingEvent await() throws InterruptedException
		{
			// If the event came first, there is no wait; otherwise there is one wait of at most 30
			// s, and null comes back if nothing arrived, which fails the caller's instanceof
			// check.
			if (event == null)
			{
				wait(30000);
			}
			return event;
		}
	}
}
