/*
 * Runs the whole platform: each test writes a test disc whose JAR holds xlets compiled from the
 * Java source strings here, starts a title through the BDJManager singleton, and waits for the
 * xlets to record in SEEN what they did. Launcher's arrays of reported states and requested titles
 * span all tests, so startPlatform notes their lengths, and reports and requests return only the
 * entries added since. Every wait polls each 20 ms for up to 30 seconds before asserting, so a
 * failure shows the last value seen. The platform is started before each test and stopped after
 * it.
 */
package com.philips.bluray.application.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.media.Player;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.selection.ServiceContextFactory;

import org.bluray.net.BDLocator;
import org.bluray.ti.selection.TitleContext;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.dvb.application.AppID;
import org.dvb.application.AppProxy;
import org.dvb.application.AppStateChangeEvent;
import org.dvb.application.AppStateChangeEventListener;
import org.dvb.application.AppsDatabase;
import org.dvb.media.DVBMediaSelectControl;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreen;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.io.dvb.PersistentDataArea;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.security.rootdigest.RootDigestMapper;
import com.philips.bluray.ti.TestDisc;

import player.Launcher;

/**
 * The player starts and stops the platform and its titles through BDJManager, as the firmware
 * does; the xlets tell what they do in SEEN, under keys "x.*".
 */
public class BDJManagerTest
{
	/**
	 * Concurrent because xlets write it from their own threads while the test thread polls it. It
	 * is public and static so that code compiled into the disc JARs can reach it by its full class
	 * name.
	 */
	public static final Map<String, String> SEEN = new ConcurrentHashMap<String, String>();

	/**
	 * The JAR list given to every title here, naming the JAR that writeClassJar builds as 00000.
	 */
	private static final String[] JAR = { "00000" };

	/**
	 * On start, the xlet shows the default HScene at 320 by 180 and records whether it is showing,
	 * so "started true" proves the scene reached the screen. On destroy, it records "destroyed".
	 */
	private static final String HELLO = "import javax.tv.xlet.*; import org.havi.ui.*;"
		+ "public class Hello implements Xlet {"
		+ "  public void initXlet(XletContext ctx) { }"
		+ "  public void startXlet() { HScene s = HSceneFactory.getInstance().getDefaultHScene(); s.setSize(320, 180);"
		+ "    s.setVisible(true); com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Hello\", \"started \" + s.isShowing()); }"
		+ "  public void pauseXlet() { }"
		+ "  public void destroyXlet(boolean u) { com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Hello\", \"destroyed\"); } }";

	/**
	 * Length of Launcher.reportedStates() when the test began; reports() counts only later
	 * entries.
	 */
	private int reported;

	/**
	 * Length of Launcher.requestedTitles() when the test began; requests() counts only later
	 * entries.
	 */
	private int requested;

	/**
	 * The BDJManager singleton, started in startPlatform and stopped in stopPlatform.
	 */
	private BDJManager player;

	@BeforeClass
	public static void natives()
	{
		Launcher.loadNatives();
	}

	@Before
	public void startPlatform()
	{
		// Taken before start, so anything reported while the platform starts counts toward this
		// test.
		reported = Launcher.reportedStates().length;
		requested = Launcher.requestedTitles().length;
		// SEEN is static and outlives each test, so values left by an earlier test are cleared
		// first.
		SEEN.clear();
		player = BDJManager.getInstance();
		player.start();
		// the title the tests play, in the player's registers as it plays it
		Launcher.setTitleRegisters(1);
	}

	@After
	public void stopPlatform()
	{
		// JUnit runs this after a failed test as well, so every test begins after a stop.
		player.stop();
	}

	@Test(timeout = 120000)
	public void thePlayerStartsABdjTitleAndItsXletShows() throws Exception
	{
		File disc = disc("00000000000000000000000000000001");
		TestDisc.writeClassJar(disc, "00000", "Hello", HELLO);
		// Both applications are signalled alike, but the second names class Missing, which the JAR
		// does not contain. It is expected to stay NOT_LOADED while Hello runs.
		TestDisc.writeTitle(disc, "00001", JAR, TestDisc.application(1, 1, 1, 3, "00000", "", "Hello"),
			TestDisc.application(1, 1, 2, 3, "00000", "", "Missing"));

		player.startTitle(1);
		// The xlet records its start from its own thread, so the test polls instead of reading
		// SEEN once.
		waitFor("x.Hello", "started true");
		// Reports are flat pairs of state and title; here a single pair, state 3 for title 1.
		assertEquals(Arrays.asList(3, 1), reports());
		// The application that could not load stays in the database as NOT_LOADED.
		assertEquals(AppProxy.NOT_LOADED, proxy(2).getState());
	}

	/**
	 * The platform holds an unsigned xlet to its permissions: another organisation's file of the
	 * Application Data Area and a disc file that its BDJO does not list are refused, while its
	 * organisation's directory of the disc in the Binding Unit Data Area is its own.
	 */
	@Test(timeout = 120000)
	public void anUnsignedXletIsHeldToItsPermissions() throws Exception
	{
		File disc = disc("00000000000000000000000000000006");
		// Points the Application Data Area and the Binding Unit Data Area at a new temporary
		// directory through system properties, before the xlet runs.
		File storage = Files.createTempDirectory("storage").toFile();
		System.setProperty("dvb.persistent.root", storage + "/ada");
		System.setProperty("bluray.bindingunit.root", storage + "/buda");
		// Creates the default directories of organisation 2, application 0x4002, under the current
		// root digest, so the other organisation's file can be written below.
		PersistentDataArea.createDefaultDirs(RootDigestMapper.getRootDigestCurrentApps(), 2, 0x4002);
		File other = new File(storage, "ada/2/4002/data.txt");
		Files.write(other.toPath(), "theirs".getBytes());
		File secret = new File(disc, "BDMV/AUXDATA/secret.txt");
		Files.write(secret.toPath(), "unlisted".getBytes());
		File own = new File(storage, "buda/1/6/own.txt");
		// The parent directory is created in advance, so the xlet only has to create the file.
		own.getParentFile().mkdirs();
		// Each access returns "read", "refused" on SecurityException, or the IOException text.
		// write reads the file back after writing, so a successful write also yields "read".
		TestDisc.writeClassJar(disc, "00000", "Guest", "import java.io.*; import javax.tv.xlet.*;"
			+ "public class Guest implements Xlet {"
			+ "  public void initXlet(XletContext c) { }"
			+ "  public void startXlet() { com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Guest\","
			+ "    read(\"" + other + "\") + \" \" + read(\"" + secret + "\") + \" \" + write(\"" + own + "\")); }"
			+ "  static String read(String f) { try { new FileInputStream(f).close(); return \"read\"; }"
			+ "    catch (SecurityException e) { return \"refused\"; } catch (IOException e) { return e.toString(); } }"
			+ "  static String write(String f) { try { FileOutputStream o = new FileOutputStream(f);"
			+ "    o.write(1); o.close(); return read(f); } catch (SecurityException | IOException e) { return e.toString(); } }"
			+ "  public void pauseXlet() { }"
			+ "  public void destroyXlet(boolean u) { } }");
		TestDisc.writeTitle(disc, "00001", JAR, TestDisc.application(1, 1, 1, 3, "00000", "", "Guest"));

		player.startTitle(1);
		// The words match the other organisation's file, the unlisted disc file and the xlet's own
		// file, in that order.
		waitFor("x.Guest", "refused refused read");
		// The single byte written proves the write reached the file, beyond the absence of an
		// exception.
		assertEquals(1, own.length());
	}

	@Test(timeout = 120000)
	public void anXletAsksForAnotherTitle() throws Exception
	{
		File disc = disc("00000000000000000000000000000002");
		// One JAR holds two classes, Hello and Chooser. Chooser listens on the title context and
		// appends the simple class name of each service-context event to "x.event", each followed
		// by a space.
		TestDisc.writeClassJar(disc, "00000", "Hello", HELLO, "Chooser", "import javax.tv.xlet.*;"
			+ "import javax.tv.service.selection.*; import org.bluray.ti.selection.TitleContext;"
			+ "public class Chooser implements Xlet, ServiceContextListener {"
			+ "  public void initXlet(XletContext ctx) { }"
			+ "  public void startXlet() { ((TitleContext) ServiceContextFactory.getInstance().getServiceContexts()[0]).addListener(this);"
			+ "    com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Chooser\", \"started\"); }"
			+ "  public void pauseXlet() { }"
			+ "  public void destroyXlet(boolean u) { }"
			+ "  public void receiveServiceContextEvent(ServiceContextEvent e) {"
			+ "    com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.event\", com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.getOrDefault(\"x.event\", \"\") + e.getClass().getSimpleName() + \" \"); } }");
		// the chooser is bound to the disc only, and signalled in both titles
		TestDisc.writeTitle(disc, "00001", JAR, TestDisc.application(1, 1, 1, 1, "00000", "", "Chooser"),
			TestDisc.application(1, 1, 2, 3, "00000", "", "Hello"));
		// Title 2 signals only the chooser, which is not autostarted. It keeps running across the
		// change, while Hello from title 1 is destroyed.
		TestDisc.writeTitle(disc, "00002", JAR, TestDisc.application(2, 1, 1, 1, "00000", "", "Chooser"));

		player.startTitle(1);
		waitFor("x.Chooser", "started");
		waitFor("x.Hello", "started true");
		// the chooser's calls, made here as on one of its threads; first a title the disc lacks
		try
		{
			titleContext().select(new Locator[] { new BDLocator("bd://7") });
			fail("selected a missing title");
		}
		catch (InvalidLocatorException expected)
		{
		}
		// The second form of select, given a Service looked up through SIManager instead of a
		// locator array.
		titleContext().select(SIManager.createInstance().getService(new BDLocator("bd://2")));
		// The trailing space comes from the chooser's append.
		waitFor("x.event", "NormalContentEvent ");
		// Reports: state 3 for title 1, then state 3 for title 2.
		waitForReports(3, 1, 3, 2);
		// One request to the player: title 2 with restart flag 1.
		assertEquals(Arrays.asList(2, 1), requests());
		assertEquals("destroyed", SEEN.get("x.Hello"));
		// Title 1's second application leaves the database once title 2 is selected.
		assertNull(proxy(2));
		assertEquals(AppProxy.STARTED, proxy(1).getState());

		// the presentation stops: the player stops the title
		titleContext().stop();
		// Stopping adds the pair state 0, title 2.
		waitForReports(3, 1, 3, 2, 0, 2);
		assertTrue(SEEN.get("x.event").startsWith("NormalContentEvent PresentationTerminatedEvent "));
		// The stop adds a request for title -1 with restart flag 0.
		assertEquals(Arrays.asList(2, 1, -1, 0), requests());
		// No title plays, so the chooser is gone from the database too.
		assertNull(proxy(1));
	}

	@Test(timeout = 120000)
	public void anEndedXletIsToldNothingAndHoldsNoDevice() throws Exception
	{
		File disc = disc("00000000000000000000000000000008");
		// Holder registers as a configuration listener both plainly and through a 1920 by 1080
		// template, and it reserves the background device. Once it has recorded "destroyed", it
		// appends to "x.told" the class of anything it hears, so "x.told" stays unset unless
		// something reaches it after its end.
		TestDisc.writeClassJar(disc, "00000", "Holder", "import javax.tv.xlet.*;"
			+ "import org.havi.ui.*; import org.havi.ui.event.*; import org.davic.resources.*; import java.awt.Dimension;"
			+ "public class Holder implements Xlet, HScreenConfigurationListener, ResourceClient {"
			+ "  public void initXlet(XletContext c) { }"
			+ "  public void startXlet() { HScreen s = HScreen.getDefaultHScreen(); HGraphicsConfigTemplate hd = new HGraphicsConfigTemplate();"
			+ "    hd.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(1920, 1080), HScreenConfigTemplate.REQUIRED);"
			+ "    s.getDefaultHGraphicsDevice().addScreenConfigurationListener(this);"
			+ "    s.getDefaultHGraphicsDevice().addScreenConfigurationListener(e -> told(e), hd);"
			+ "    com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Holder\", \"started \" + s.getDefaultHBackgroundDevice().reserveDevice(this)); }"
			+ "  public void pauseXlet() { }"
			+ "  public void destroyXlet(boolean u) { com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Holder\", \"destroyed\"); }"
			+ "  public void report(HScreenConfigurationEvent e) { told(e); }"
			+ "  public boolean requestRelease(ResourceProxy p, Object d) { told(\"asked\"); return false; }"
			+ "  public void release(ResourceProxy p) { }"
			+ "  public void notifyRelease(ResourceProxy p) { }"
			+ "  void told(Object o) { if (\"destroyed\".equals(com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.get(\"x.Holder\")))"
			+ "    com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.told\", com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.getOrDefault(\"x.told\", \"\") + o.getClass().getSimpleName() + \" \"); } }");
		TestDisc.writeTitle(disc, "00001", JAR, TestDisc.application(1, 1, 1, 3, "00000", "", "Holder"));
		player.startTitle(1);
		// "true" is the result of reserving the background device.
		waitFor("x.Holder", "started true");
		AppProxy holder = proxy(1);
		// SEEN is written during startXlet, so the proxy's STARTED state is awaited separately
		// before the stop.
		while (holder.getState() != AppProxy.STARTED)
		{
			Thread.sleep(20);
		}

		holder.stop(true);
		// it has ended when it leaves the started state
		while (holder.getState() == AppProxy.STARTED)
		{
			Thread.sleep(20);
		}
		HScreen screen = HScreen.getDefaultHScreen();
		// The reservation the xlet made has been released, and no client holds the device.
		assertNull(screen.getDefaultHBackgroundDevice().getClient());
		// a change that its listeners would hear, one of them through its template
		HGraphicsDevice graphics = screen.getDefaultHGraphicsDevice();
		// The test reserves the graphics device itself, with a client that never gives it up,
		// before changing the configuration.
		graphics.reserveDevice(new ResourceClient()
		{
			public boolean requestRelease(ResourceProxy proxy, Object data)
			{
				return false;
			}

			public void release(ResourceProxy proxy)
			{
			}

			public void notifyRelease(ResourceProxy proxy)
			{
			}
		});
		// Configuration index 3 is expected to be accepted, which would raise events for any
		// listener still registered.
		assertTrue(graphics.setGraphicsConfiguration(graphics.getConfigurations()[3]));
		// Null, not merely empty: no configuration event or release request reached the ended
		// xlet.
		assertNull(SEEN.get("x.told"));
	}

	@Test(timeout = 120000)
	public void anXletSelectsStreamsOfTheTitlesPlayList() throws Exception
	{
		File disc = disc("00000000000000000000000000000007");
		TestDisc.writeMpls(disc, "00001", 6, 3, new int[] { 1, 3, 1, 0, 0, 0, 0 }, 0, 450000);
		// The flags are passed in the same order as to playListTable in BDJOControlTest, where
		// they read back as access-to-all false and autostart-first-play-list true.
		TestDisc.writeBdjo(disc, "00001", false, true, "00001");
		// the title autostarts playlist 1; a component locator selects its third audio stream
		player.startTitle(1);
		// Taken right after startTitle; the test expects the autostarted play list's player to be
		// active by then.
		Player playing = PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers()[0];

		// Same title and play list as the one playing, so only the component changes.
		titleContext().select(new Locator[] { new BDLocator("bd://1.PLAYLIST:00001.ITEM:0.A1:3") });
		Locator[] selected = ((DVBMediaSelectControl) playing.getControl(DVBMediaSelectControl.class.getName())).getCurrentSelection();
		// The component locator is the last entry of the current selection; only its tag is
		// compared.
		assertEquals("A1:3", ((BDLocator) selected[selected.length - 1]).getComponentTags()[0]);
		// A single request: title 1 with restart flag 0.
		assertEquals(Arrays.asList(1, 0), requests());
	}

	@Test(timeout = 120000)
	public void thePlayerEjectsAndChangesTheDiscThenStopsTheTitle() throws Exception
	{
		// The same root certificate is written to both discs.
		byte[] root = TestDisc.newKey("CN=Root, O=Studio.00000001").getCertificate().getEncoded();
		File first = disc("00000000000000000000000000000003");
		Files.write(new File(first, "CERTIFICATE/app.discroot.crt").toPath(), root);
		// Unbound is signalled with binding value 0 and Bound with 1; only Unbound is expected to
		// survive the eject.
		TestDisc.writeClassJar(first, "00000", "Unbound", xlet("Unbound"), "Bound", xlet("Bound"));
		TestDisc.writeTitle(first, "00001", JAR, TestDisc.application(1, 1, 1, 0, "00000", "", "Unbound"),
			TestDisc.application(1, 1, 2, 1, "00000", "", "Bound"));
		player.startTitle(1);
		waitFor("x.Unbound", "started");
		waitFor("x.Bound", "started");

		TestDisc.eject(first);
		// With the JAR deleted after the eject, the restart below can load Unbound only from the
		// second disc.
		new File(first, "BDMV/JAR/00000.jar").delete();
		player.ejectDisc();
		// Read without waiting, so ejectDisc is expected to have destroyed Bound by the time it
		// returns.
		assertEquals("destroyed", SEEN.get("x.Bound"));
		assertEquals("started", SEEN.get("x.Unbound"));

		// a disc of the same studio that signals the unbound xlet
		File second = disc("00000000000000000000000000000004");
		Files.write(new File(second, "CERTIFICATE/app.discroot.crt").toPath(), root);
		TestDisc.writeClassJar(second, "00000", "Unbound", xlet("Unbound"));
		// Same organisation and application id as on the first disc, so the running xlet is
		// matched and kept instead of restarted.
		TestDisc.writeTitle(second, "00001", JAR, TestDisc.application(2, 1, 1, 0, "00000", "", "Unbound"));
		player.changeDisc(1);
		assertEquals("started", SEEN.get("x.Unbound"));
		// started again, it is loaded from the new disc
		Events events = new Events();
		proxy(1).addAppStateChangeEventListener(events);
		proxy(1).stop(true);
		proxy(1).start();
		// One stop and one start as from>to pairs, with neither failing.
		events.await("0>1 2>0");

		player.stopTitle();
		assertEquals("destroyed", SEEN.get("x.Unbound"));
		// One pair each after the start, the eject, the disc change and stopTitle, in that order,
		// all for title 1.
		assertEquals(Arrays.asList(3, 1, 13, 1, 3, 1, 0, 1), reports());
	}

	@Test(timeout = 120000)
	public void anXletControlsAnotherThroughItsProxy() throws Exception
	{
		File disc = disc("00000000000000000000000000000005");
		// Target records its ARGS joined by commas, then "/" and its first caller parameter. If
		// that parameter is "end", a thread waits until AppID(1, 1), its own proxy, reads state 0
		// and then calls notifyDestroyed. destroyXlet refuses a conditional destroy by throwing
		// XletStateChangeException.
		TestDisc.writeClassJar(disc, "00000", "Target", "import javax.tv.xlet.*;"
			+ "public class Target implements Xlet {"
			+ "  XletContext ctx;"
			+ "  public void initXlet(XletContext c) { ctx = c; }"
			+ "  public void startXlet() { String[] caller = (String[]) ctx.getXletProperty(\"dvb.caller.parameters\");"
			+ "    com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Target\", String.join(\",\", (String[]) ctx.getXletProperty(XletContext.ARGS)) + \"/\" + caller[0]);"
			+ "    if (caller[0].equals(\"end\")) new Thread(() -> { try { while (org.dvb.application.AppsDatabase.getAppsDatabase()"
			+ "      .getAppProxy(new org.dvb.application.AppID(1, 1)).getState() != 0) Thread.sleep(20); } catch (InterruptedException e) { }"
			+ "      ctx.notifyDestroyed(); }).start(); }"
			+ "  public void pauseXlet() { }"
			+ "  public void destroyXlet(boolean u) throws XletStateChangeException { if (!u) throw new XletStateChangeException(); } }");
		// Not autostarted, so the test drives it only through its proxy; p1 and p2 become its
		// XletContext.ARGS.
		TestDisc.writeTitle(disc, "00001", JAR, TestDisc.application(2, 1, 1, 3, "00000", "", "Target", "p1", "p2"));
		player.startTitle(1);
		AppProxy target = proxy(1);
		Events events = new Events();
		target.addAppStateChangeEventListener(events);

		// pausing an xlet that is not started fails
		target.pause();
		events.await("2>3!");
		target.start(new String[] { "a" });
		events.await("2>3! 2>0");
		// The BDJO's arguments arrive as ARGS, while start's array arrives as
		// dvb.caller.parameters.
		assertEquals("p1,p2/a", SEEN.get("x.Target"));
		target.pause();
		events.await("2>3! 2>0 0>3");
		target.resume();
		events.await("2>3! 2>0 0>3 3>0");
		// a conditional stop can be refused, an unconditional one not
		target.stop(false);
		target.stop(true);
		// The refused conditional stop shows as 0>1! and the unconditional one as 0>1.
		events.await("2>3! 2>0 0>3 3>0 0>1! 0>1");
		// Listeners hear the change before the proxy's state updates, so the state is awaited on
		// its own.
		waitForState(target, AppProxy.NOT_LOADED);

		// the xlet ends by itself
		target.start(new String[] { "end" });
		// The xlet's own notifyDestroyed produces 0>1, with no stop call from the test.
		events.await("2>3! 2>0 0>3 3>0 0>1! 0>1 2>0 0>1");
		waitForState(target, AppProxy.NOT_LOADED);
	}

	@Test(timeout = 120000)
	public void atBdjStopThePlatformEndsTheApplicationsThreadsResourcesScenesAndDevices() throws Exception
	{
		File disc = disc("00000000000000000000000000000006");
		// Keeper shows the default scene and registers resource "r", whose disposal appends the
		// disposed object to "x.disposed". It also starts a thread named "x.stubborn" that ignores
		// interruption and loops forever.
		TestDisc.writeClassJar(disc, "00000", "Keeper", "import javax.tv.xlet.*; import org.havi.ui.*; import misc.bluray.jvmbi.*;"
			+ "public class Keeper implements Xlet {"
			+ "  public void initXlet(XletContext c) { }"
			+ "  public void startXlet() { HSceneFactory.getInstance().getDefaultHScene().setVisible(true);"
			+ "    ResourceRegistry.getInstance().register(\"r\", o -> com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.disposed\", com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.getOrDefault(\"x.disposed\", \"\") + o));"
			+ "    new Thread(() -> { while (true) { try { Thread.sleep(100); } catch (InterruptedException e) { } } }, \"x.stubborn\").start();"
			+ "    com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x.Keeper\", \"started\"); }"
			+ "  public void pauseXlet() { }"
			+ "  public void destroyXlet(boolean u) { } }");
		TestDisc.writeTitle(disc, "00001", 2, JAR, TestDisc.application(1, 1, 1, 3, "00000", "", "Keeper"));
		player.startTitle(1);
		waitFor("x.Keeper", "started");
		// the title's graphics configuration
		assertEquals(new Dimension(1280, 720), graphicsResolution());

		// A full platform stop rather than stopTitle. The assertions expect the resource disposed,
		// even the looping thread ended, and no frame showing.
		player.stop();
		assertEquals("r", SEEN.get("x.disposed"));
		assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("x.stubborn")));
		assertFalse(Arrays.stream(Frame.getFrames()).anyMatch(Frame::isShowing));
		// A single start and stop: state 3 and then state 0, both for title 1.
		assertEquals(Arrays.asList(3, 1, 0, 1), reports());
	}

	private static Dimension graphicsResolution()
	{
		// The pixel resolution of the default graphics device's current configuration.
		return HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution();
	}

	/**
	 * @return an xlet that tells when it is started and destroyed
	 */
	private static String xlet(String name)
	{
		// The class name and the SEEN key both come from name, so the key is "x." followed by the
		// class name.
		return "import javax.tv.xlet.*; public class " + name + " implements Xlet { public void initXlet(XletContext c) { }"
			+ "  public void startXlet() { com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x." + name + "\", \"started\"); } public void pauseXlet() { }"
			+ "  public void destroyXlet(boolean u) { com.philips.bluray.application.lifecycle.BDJManagerTest.SEEN.put(\"x." + name + "\", \"destroyed\"); } }";
	}

	/**
	 * The state changes of an application: "from>to", with "!" for a failed one.
	 */
	private static class Events implements AppStateChangeEventListener
	{
		/**
		 * A StringBuffer, because stateChange appends on the platform's thread while await reads
		 * on the test thread.
		 */
		private final StringBuffer changes = new StringBuffer();

		public synchronized void stateChange(AppStateChangeEvent e)
		{
			// Entries are separated by single spaces with none before the first, so await can
			// compare whole strings.
			changes.append(changes.length() == 0 ? "" : " ").append(e.getFromState()).append('>').append(e.getToState())
				.append(e.hasFailed() ? "!" : "");
		}

		void await(String expected) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 30000;
			// The whole log must equal expected, so an extra or missing change fails only after
			// the 30-second wait.
			while (!expected.equals(changes.toString()) && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
			}
			assertEquals(expected, changes.toString());
		}
	}

	private static TitleContext titleContext()
	{
		// The first service context, cast to TitleContext, through which the tests select and stop
		// titles.
		return (TitleContext) ServiceContextFactory.getInstance().getServiceContexts()[0];
	}

	private static File disc(String id) throws Exception
	{
		// A new disc directory, inserted under the given id before it is returned.
		File disc = TestDisc.create();
		TestDisc.insert(disc, id);
		return disc;
	}

	private static AppProxy proxy(int app)
	{
		// Every application in these tests belongs to organisation 1, so only the application id
		// varies.
		return AppsDatabase.getAppsDatabase().getAppProxy(new AppID(1, app));
	}

	/**
	 * @return the pairs of state and title reported to the player in the test
	 */
	private List reports()
	{
		return since(Launcher.reportedStates(), reported);
	}

	/**
	 * @return the pairs of title and restart flag the player was asked for in the test
	 */
	private List requests()
	{
		return since(Launcher.requestedTitles(), requested);
	}

	private static List since(int[] all, int from)
	{
		List pairs = new ArrayList();
		// Starts at the length recorded before the test; for example, from 4 in an array of 8, it
		// returns the last four values.
		for (int i = from; i < all.length; i++)
		{
			pairs.add(Integer.valueOf(all[i]));
		}
		return pairs;
	}

	private static void waitFor(String property, String value) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		// A key that never appears leaves SEEN.get null, which value.equals treats as unequal, so
		// the loop runs the full 30 seconds.
		while (!value.equals(SEEN.get(property)) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		// The property is the assertion message, naming the key that did not reach its value.
		assertEquals(property, value, SEEN.get(property));
	}

	/**
	 * Waits for the state that the application takes a moment after its listeners have been told.
	 */
	private static void waitForState(AppProxy app, int state) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		while (app.getState() != state && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertEquals(state, app.getState());
	}

	/**
	 * Waits for the pairs of state and title reported to the player in the test.
	 */
	private void waitForReports(Integer... pairs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		// A List of Integers equals reports() only with the same length and order, since both are
		// compared element by element.
		while (!Arrays.asList(pairs).equals(reports()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList(pairs), reports());
	}
}
