package com.philips.bluray.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.URL;

import org.dvb.application.AppID;
import org.junit.Test;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.application.lifecycle.BDJEnv;
import com.philips.bluray.application.util.AppInfo;
import com.philips.bluray.ti.TestDisc;

public class BDJClassLoaderTest
{
	@Test
	public void thePlatformLoadsAnXletsClassFromTheDisc() throws Exception
	{
		File disc = TestDisc.create();
		TestDisc.writeClassJar(disc, "00000", "HelloXlet", "public class HelloXlet implements Runnable { public void run() { } }");
		AppContext ctx = new AppContext(new AppID(1, 1), "00000");
		BDJClassLoader loader = new BDJClassLoader(urls(BDJEnv.getAbsoluteClassPaths("00000", "")), ctx);

		Class xlet = loader.loadClass("HelloXlet");
		assertSame(loader, xlet.getClassLoader());
		assertEquals(new File(disc, "BDMV/JAR/00000.jar").toURL(), xlet.getProtectionDomain().getCodeSource().getLocation());
		((Runnable) xlet.getDeclaredConstructor().newInstance()).run();

		// on the xlet's threads the platform knows the application
		Thread thread = Thread.currentThread();
		ClassLoader before = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		assertEquals(new AppID(1, 1), AppInfo.getAppId());
		thread.setContextClassLoader(before);
	}

	@Test
	public void theLifecycleRepointsAndEndsTheLoader() throws Exception
	{
		File disc = TestDisc.create();
		TestDisc.writeClassJar(disc, "00000", "A", "class A { }", "B", "class B { }");
		TestDisc.writeClassJar(disc, "00001", "C", "class C { }", "D", "class D { }");
		BDJClassLoader loader = new BDJClassLoader(urls(BDJEnv.getAbsoluteClassPaths("00000", "")), new AppContext(new AppID(1, 1), "00000"));
		loader.loadClass("A");
		assertNotFound(loader, "C");

		// a title change closes the JARs; they open again when needed
		loader.close();
		loader.loadClass("B");

		AppContext next = new AppContext(new AppID(1, 1), "00001");
		loader.update(urls(BDJEnv.getAbsoluteClassPaths("00001", "")), next);
		assertSame(next, loader.getCtx());
		loader.loadClass("C");

		loader.destroy();
		assertNotFound(loader, "D");
	}

	private static URL[] urls(String classPath) throws Exception
	{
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
