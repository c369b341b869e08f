/*
 * Checks that the default HScreen's graphics, video and background devices agree with the
 * platform's device manager, with the native library loaded once for the class. The test class is
 * its own ResourceClient and configuration listener: requestRelease answers with yield, and report
 * collects each event's source in reports, so a test can hold a reservation and count the events a
 * change produces. The device configuration is shared by every test in the JVM. Tests that change
 * it therefore set configuration 1, or the graphics device's configuration at index 1, again in a
 * finally block.
 */
package org.havi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.tv.service.selection.ServiceContextFactory;

import misc.bluray.jvmbi.ResourceRegistry;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.event.HScreenConfigurationEvent;
import org.havi.ui.event.HScreenConfigurationListener;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.application.lifecycle.ResourceRegistryImpl;
import com.philips.bluray.graphics.HSceneFrame;
import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.graphics.devices.BDJDeviceManager;

import player.Launcher;

/**
 * The screen's devices over the planes of the native stand-in.
 */
public class HScreenTest implements ResourceClient, HScreenConfigurationListener
{
	/**
	 * Sources of the HScreenConfigurationEvents received, in order of arrival. A test compares it
	 * with a one-element list to prove that exactly one event was sent.
	 */
	private final List reports = new ArrayList();

	/**
	 * The answer to every release request. No shown code sets it to true, so a reservation held by
	 * this client is not given up when the framework asks.
	 */
	private boolean yield = false;

	public boolean requestRelease(ResourceProxy proxy, Object requestData)
	{
		return yield;
	}

	public void release(ResourceProxy proxy)
	{
	}

	public void notifyRelease(ResourceProxy proxy)
	{
	}

	/**
	 * Records the device that reported the change, not the event itself.
	 */
	public void report(HScreenConfigurationEvent event)
	{
		reports.add(event.getSource());
	}

	@BeforeClass
	public static void loadNatives()
	{
		// The native methods must be bound before HScreen or the device manager is first used. A
		// static @BeforeClass does this once, ahead of every test.
		Launcher.loadNatives();
		// as at the platform's start: a reservation is registered with the resource registry
		if (ResourceRegistry.getInstance() == null)
		{
			ResourceRegistry.setInstance(new ResourceRegistryImpl());
		}
	}

	@Test
	public void anXletFindsTheBestConfigurationForATemplate()
	{
		HScreen screen = HScreen.getDefaultHScreen();
		HGraphicsDevice graphics = screen.getDefaultHGraphicsDevice();
		// The expected indices below depend on these counts and on the order in which the devices
		// list their configurations.
		assertEquals(14, graphics.getConfigurations().length);
		assertEquals(24, screen.getDefaultHBackgroundDevice().getConfigurations().length);
		HGraphicsConfigTemplate template = new HGraphicsConfigTemplate();
		// A REQUIRED 1280x720 with REQUIRED_NOT interlaced matches only the configuration at index
		// 3.
		template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(1280, 720), HScreenConfigTemplate.REQUIRED);
		template.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, HScreenConfigTemplate.REQUIRED_NOT);
		assertSame(graphics.getConfigurations()[3], graphics.getBestConfiguration(template));
		// A required resolution that no configuration has gives null, not the closest
		// configuration.
		template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(1024, 768), HScreenConfigTemplate.REQUIRED);
		assertNull(graphics.getBestConfiguration(template));

		HVideoDevice video = screen.getDefaultHVideoDevice();
		assertNotNull(video.getCurrentConfiguration());
		HVideoConfigTemplate videoTemplate = new HVideoConfigTemplate();
		videoTemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, new Dimension(1280, 720), HScreenConfigTemplate.REQUIRED);
		videoTemplate.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, HScreenConfigTemplate.REQUIRED_NOT);
		assertSame(video.getConfigurations()[5], video.getBestConfiguration(videoTemplate));
	}

	@Test
	public void anXletSetsTheGraphicsConfigurationAndThePlanesFollow() throws Exception
	{
		HScreen screen = HScreen.getDefaultHScreen();
		HGraphicsDevice graphics = screen.getDefaultHGraphicsDevice();
		// The progressive 1280x720 configuration that the first test found through a template.
		HGraphicsConfiguration hd = graphics.getConfigurations()[3];
		try
		{
			// Setting a configuration without a reservation throws HPermissionDeniedException.
			graphics.setGraphicsConfiguration(hd);
			fail("set without reserving the device");
		}
		catch (HPermissionDeniedException expected)
		{
		}
		assertTrue(graphics.reserveDevice(this));
		// A second client is refused while this one holds the device.
		assertFalse(graphics.reserveDevice(new HScreenTest()));
		// The listener is added after the failed set, so reports holds only what the successful
		// set causes.
		graphics.addScreenConfigurationListener(this);
		try
		{
			assertTrue(graphics.setGraphicsConfiguration(hd));
			assertSame(hd, graphics.getCurrentConfiguration());
			// one event, though the screen follows the player's report of the change too
			assertEquals(Collections.singletonList(graphics), reports);
			// The scene frame is resized to the new resolution. frameSize polls because the window
			// system confirms the resize later.
			assertEquals(new Dimension(1280, 720), frameSize(new Dimension(1280, 720)));
			// The device manager's active configuration follows the HAVi device, and the video
			// device follows it to 1280x720.
			assertEquals(2, BDJDeviceManager.getInstance().getActiveConfiguration().getGraphicsResolution());
			assertEquals(new Dimension(1280, 720), screen.getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution());
			try
			{
				// A configuration built here rather than taken from getConfigurations is refused
				// with HConfigurationException, even though its resolution matches.
				graphics.setGraphicsConfiguration(new HGraphicsConfiguration(false, false, new Dimension(1, 1), new Dimension(1280, 720), null, null));
				fail("a configuration of another device");
			}
			catch (HConfigurationException expected)
			{
			}
		}
		finally
		{
			// The configuration is restored before releaseDevice, because setting it needs the
			// reservation. Removing the listener keeps the restore out of reports for later use.
			graphics.setGraphicsConfiguration(graphics.getConfigurations()[1]);
			graphics.removeScreenConfigurationListener(this);
			graphics.releaseDevice();
		}
	}

	@Test
	public void theInitialConfigurationOfATitleSetsThePlanes()
	{
		// Row id - 1 holds the graphics, video and background resolution codes expected after
		// setUpInitialConfiguration(id). For example, id 6 gives 6, 1, 1.
		int[][] planes = { { 1, 1, 1 }, { 2, 2, 2 }, { 5, 5, 5 }, { 4, 4, 4 }, { 5, 5, 5 }, { 6, 1, 1 } };
		try
		{
			for (int id = 1; id <= 6; id++)
			{
				BDJDeviceManager.setUpInitialConfiguration(id);
				BDJDeviceConfig config = BDJDeviceManager.getInstance().getActiveConfiguration();
				assertEquals("configuration " + id, planes[id - 1][0], config.getGraphicsResolution());
				assertEquals("configuration " + id, planes[id - 1][1], config.getVideoResolution());
				assertEquals("configuration " + id, planes[id - 1][2], config.getBackgroundResolution());
			}
			// Configuration 6, the last one set, shows through the HAVi graphics device as
			// 960x540. This proves HScreen follows the manager, not only its own setter.
			assertEquals(new Dimension(960, 540), HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution());
			try
			{
				// Ids run from 1 to 6, so 7 is refused with IllegalArgumentException.
				BDJDeviceManager.setUpInitialConfiguration(7);
				fail("configuration 7");
			}
			catch (IllegalArgumentException expected)
			{
			}
		}
		finally
		{
			BDJDeviceManager.setUpInitialConfiguration(1);
		}
	}

	@Test
	public void aChangeOfTheBackgroundAloneIsReportedForTheBackgroundAlone()
	{
		try
		{
			// Starts from a known configuration, so the change flags are measured against
			// configuration 1.
			BDJDeviceManager.setUpInitialConfiguration(1);
			// The returned configuration carries one changed flag per plane, and only the
			// background one is set.
			BDJDeviceConfig config = BDJDeviceManager.getInstance().setBackgroundConfiguration(1, false, true);
			assertTrue(config.isBackgroundChanged());
			assertFalse(config.isGraphicsChanged());
			assertFalse(config.isVideoChanged());
		}
		finally
		{
			BDJDeviceManager.setUpInitialConfiguration(1);
		}
	}

	@Test
	public void noFittingConfigurationIsRefused()
	{
		// as the device's start and the screen do with the best configuration of the player's
		try
		{
			HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().modifyGraphicsConfigurationNoReserve(null);
			fail("no configuration fits");
		}
		catch (HConfigurationException expected)
		{
		}
	}

	@Test
	public void beforeATitleStartsThereIsNoVideoController() throws Exception
	{
		// Assume skips the test rather than failing it when a service context already exists. With
		// no title started, the video device has neither controller nor source.
		Assume.assumeTrue(ServiceContextFactory.getInstance().getServiceContexts().length == 0);
		HVideoDevice video = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
		assertNull(video.getVideoController());
		assertNull(video.getVideoSource());
	}

	/**
	 * @return the frame's size once it is the expected one, or after 5 s: the window system
	 *         confirms a resize of a shown window later
	 */
	private static Dimension frameSize(Dimension expected) throws InterruptedException
	{
		// Waits at most five seconds. The size is returned even on timeout, so the caller's
		// assertEquals shows the size actually reached.
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(HSceneFrame.getInstance().getSize()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
		}
		return HSceneFrame.getInstance().getSize();
	}
}
