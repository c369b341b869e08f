/*
 * Follows a class loader through the application lifecycle. It loads from the class path of JAR
 * 00000, is closed and then opened again on demand, and reads a rewritten JAR file under the same
 * path. It is then pointed by update at the class path and context of JAR 00001, and after destroy
 * it finds no more classes. The same loader instance is used throughout, so each step depends on
 * the state the earlier steps left.
 */
package com.philips.bluray.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;
import java.util.jar.JarFile;

import org.dvb.application.AppID;
import org.junit.Test;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.application.lifecycle.BDJEnv;
import com.philips.bluray.ti.TestDisc;

public class BDJClassLoaderTest
{
	@Test
	public void theLifecycleRepointsAndEndsTheLoader() throws Exception
	{
		File disc = TestDisc.create();
		TestDisc.writeClassJar(disc, "00000", "A", "class A { }", "B", "class B { }");
		TestDisc.writeClassJar(disc, "00001", "C", "class C { }", "D", "class D { }");
		// BDJEnv gives the class path as one string, which urls splits into file URLs.
		BDJClassLoader loader = new BDJClassLoader(urls(BDJEnv.getAbsoluteClassPaths("00000", "")), new AppContext(new AppID(1, 1), "00000"));
		loader.loadClass("A");
		// C is only in JAR 00001, which is not on this loader's path.
		assertNotFound(loader, "C");

		// a title change closes the JARs; they open again when needed, with what the file under the
		// same path holds then (another disc in the player's fixed root)
		loader.close();
		loader.loadClass("B");
		loader.getResourceAsStream("A.class").close();
		// JAR 00000 is rewritten with a different A; the second close makes the next read open the
		// file as it is now, and the bytes must match the new entry.
		File jar = TestDisc.writeClassJar(disc, "00000", "A", "class A { int changed; }");
		loader.close();
		JarFile file = new JarFile(jar);
		assertArrayEquals(file.getInputStream(file.getEntry("A.class")).readAllBytes(), loader.getResourceAsStream("A.class").readAllBytes());
		file.close();

		AppContext next = new AppContext(new AppID(1, 1), "00001");
		// update points the same loader at the other JAR and the other application context.
		loader.update(urls(BDJEnv.getAbsoluteClassPaths("00001", "")), next);
		loader.loadClass("C");

		loader.destroy();
		// After destroy even a class on the current path is not found.
		assertNotFound(loader, "D");
	}

	private static URL[] urls(String classPath) throws Exception
	{
		// The class path entries are separated by semicolons.
		String[] paths = classPath.split(";");
		URL[] urls = new URL[paths.length];
		for (int i = 0; i < paths.length; i++)
		{
			urls[i] = new File(paths[i]).toURL();
		}
		return urls;
	}

	private static void assertNotFound(ClassLoader loader, String name)
	{
		try
		{
			loader.loadClass(name);
			fail(name + " loaded");
		}
		catch (ClassNotFoundException expected)
		{
		}
	}
}
