/*
 * Tests FontFactory against a disc whose AUXDATA holds one font file and an index listing it as
 * Serif, plain and bold, sizes 10 to 72. makeDisc builds that disc and points the bluray.disc.root
 * property at it. asXlet runs code on a thread whose context class loader is an application's, so
 * the fonts made there belong to that application until DestroyListenerManager ends it. The other
 * tests cover a factory that is garbage collected and requests the index does not allow.
 */
package org.dvb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.Font;
import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.file.Files;

import org.dvb.application.AppID;
import org.junit.Test;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.ti.TestDisc;

public class FontFactoryTest
{
	/**
	 * A font file of the host system is copied onto the disc, so the test needs it to exist there.
	 */
	private static final File SERIF = new File("/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf");

	/**
	 * The index allows Serif only in PLAIN and BOLD, at sizes 10 to 72.
	 */
	private static final String INDEX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<!DOCTYPE fontdirectory PUBLIC \"-//DVB//DTD Font Directory 1.0//EN\" \"http://www.dvb.org/mhp/dtd/fontdirectory-1-0.dtd\">\n"
		+ "<fontdirectory><font><name>Serif</name><fontformat>OTF</fontformat><filename>00000.otf</filename>"
		+ "<style>PLAIN</style><style>BOLD</style><size min=\"10\" max=\"72\"/></font></fontdirectory>\n";

	/** the class loader of an application, as the application manager makes it */
	private final BDJClassLoader app = new BDJClassLoader(new URL[0], new AppContext(new AppID(1, 0x4001), "00000"));

	private File disc;

	@Test
	public void anXletMakesFontsFromTheDiscUntilItEnds() throws Throwable
	{
		makeDisc();
		asXlet(new Task()
		{
			public void run() throws Exception
			{
				FontFactory factory = new FontFactory();
				Font font = factory.createFont("Serif", Font.BOLD, 26);
				assertEquals(Font.BOLD, font.getStyle());
				assertEquals(26, font.getSize());
				// Asking again with the same name, style and size gives back the very same Font
				// object.
				assertSame(font, factory.createFont("Serif", Font.BOLD, 26));
				// A factory made from a font URL, on the same application thread.
				Font one = new FontFactory(new File(disc, "BDMV/AUXDATA/00000.otf").toURI().toURL()).createFont("x", Font.PLAIN, 20);
				assertEquals(20, one.getSize());
				// Two: one font from the index and one from the URL, both made on this
				// application's thread.
				assertEquals(2, factory.getNumOfFonts());
			}
		});

		// Ends the application, so the next thread with the same loader must find no fonts left.
		DestroyListenerManager.destroy(app);

		asXlet(new Task()
		{
			public void run() throws Exception
			{
				assertEquals(0, new FontFactory().getNumOfFonts());
			}
		});
	}

	@Test
	public void aFactoryThatIsCollectedLeavesTheFontsOfAnother() throws Exception
	{
		makeDisc();
		FontFactory kept = new FontFactory();
		Font font = kept.createFont("Serif", Font.PLAIN, 30);
		// Only a weak reference holds this factory, so a collection can clear it; the loop tries
		// up to 100 times, 10 ms apart.
		WeakReference dropped = new WeakReference(new FontFactory());
		for (int i = 0; i < 100 && dropped.get() != null; i++)
		{
			System.gc();
			Thread.sleep(10);
		}
		// Lets pending finalization run first, so any cleanup for the dropped factory has happened
		// before the kept factory is asked again.
		System.runFinalization();
		assertSame(font, kept.createFont("Serif", Font.PLAIN, 30));
	}

	@Test
	public void fontsOutsideTheIndexAreRefused() throws Throwable
	{
		makeDisc();
		FontFactory factory = new FontFactory();
		try
		{
			// Italic is not among the listed styles.
			factory.createFont("Serif", Font.ITALIC, 26);
			fail("a style the index does not list");
		}
		catch (FontNotAvailableException expected)
		{
		}
		try
		{
			// 73 is one past the listed maximum of 72.
			factory.createFont("Serif", Font.PLAIN, 73);
			fail("a size the index does not list");
		}
		catch (FontNotAvailableException expected)
		{
		}
		try
		{
			// Size 0 is an argument error, not an unavailable font.
			factory.createFont("Serif", Font.PLAIN, 0);
			fail("size 0");
		}
		catch (IllegalArgumentException expected)
		{
		}
		File text = new File(disc, "BDMV/AUXDATA/00001.otf");
		Files.write(text.toPath(), "not a font".getBytes());
		try
		{
			new FontFactory(text.toURI().toURL());
			fail("a file without a font header");
		}
		catch (FontFormatException expected)
		{
		}
	}

	private void makeDisc() throws Exception
	{
		disc = TestDisc.create();
		// FontFactory finds the disc through this system property.
		System.setProperty("bluray.disc.root", disc.getPath());
		Files.copy(SERIF.toPath(), new File(disc, "BDMV/AUXDATA/00000.otf").toPath());
		Files.write(new File(disc, "BDMV/AUXDATA/dvb.fontindex").toPath(), INDEX.getBytes("UTF-8"));
	}

	private interface Task
	{
		void run() throws Exception;
	}

	/**
	 * Runs the task on a thread of the application.
	 */
	private void asXlet(final Task task) throws Throwable
	{
		// A one-element array lets the thread hand back its failure; join makes the write visible
		// before it is read.
		final Throwable[] failure = new Throwable[1];
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					task.run();
				}
				catch (Throwable t)
				{
					failure[0] = t;
				}
			}
		};
		// The font calls inside the task run under the application's class loader.
		thread.setContextClassLoader(app);
		thread.start();
		thread.join();
		if (failure[0] != null)
		{
			throw failure[0];
		}
	}
}
