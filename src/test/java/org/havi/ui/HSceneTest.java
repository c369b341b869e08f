/*
 * Tests scenes from HSceneFactory. Drawing on the screen is read back with Robot. Scenes are
 * placed by template, and components are stacked with one shortcut each. Keys are filtered by an
 * event group, and a scene is dropped when its application ends. Each test disposes its scene in
 * finally, so a failing assertion does not leave it for the next test. press posts key events to
 * the AWT queue and drains it, and waitForSize polls for events that arrive later.
 */
package org.havi.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dvb.application.AppID;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HEventGroup;
import org.junit.BeforeClass;
import org.junit.Test;

import com.philips.bluray.application.lifecycle.AppContext;
import com.philips.bluray.application.listener.DestroyListenerManager;
import com.philips.bluray.event.UserEventFactory;
import com.philips.bluray.security.BDJClassLoader;

import player.Launcher;

/**
 * Scenes on the screen, under Xvfb.
 */
public class HSceneTest
{
	@BeforeClass
	public static void loadNatives()
	{
		Launcher.loadNatives();
	}

	@Test
	public void anXletShowsASceneOnTheGraphicsPlane() throws Exception
	{
		HScene scene = HSceneFactory.getInstance().getDefaultHScene();
		try
		{
			scene.setBounds(100, 100, 400, 300);
			scene.setBackground(Color.red);
			scene.setBackgroundMode(HScene.BACKGROUND_FILL);
			HText text = new HText("Hello", 10, 10, 200, 40);
			scene.add(text);
			scene.setVisible(true);
			Robot robot = new Robot();
			robot.waitForIdle();
			// waitForIdle plus 300 ms give the scene time to paint before pixels are read.
			Thread.sleep(300);
			// (300, 300) lies inside the bounds 100 to 500 by 100 to 400, so it is red; (1000,
			// 800) lies outside them.
			assertEquals(Color.red, robot.getPixelColor(300, 300));
			assertEquals(Color.black, robot.getPixelColor(1000, 800));
			assertTrue(scene.isOpaque());
			try
			{
				scene.setBackgroundMode(5);
				fail("background mode 5");
			}
			catch (IllegalArgumentException expected)
			{
			}
			// Render mode 1 is refused by returning false rather than by throwing.
			assertFalse(scene.setRenderMode(1));
			scene.dispose();
			robot.waitForIdle();
			Thread.sleep(300);
			// After dispose, the scene's area is black again.
			assertEquals(Color.black, robot.getPixelColor(300, 300));
		}
		finally
		{
			scene.dispose();
		}
	}

	@Test
	public void anXletGetsTheBestOrAFullScreenScene()
	{
		HSceneFactory factory = HSceneFactory.getInstance();
		HSceneTemplate template = new HSceneTemplate();
		template.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, new java.awt.Dimension(640, 360), HSceneTemplate.REQUIRED);
		template.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new java.awt.Point(100, 50), HSceneTemplate.REQUIRED);
		HScene best = factory.getBestScene(template);
		try
		{
			assertEquals(new java.awt.Rectangle(100, 50, 640, 360), best.getBounds());
			// one scene an application
			assertEquals(null, factory.getFullScreenScene(HScreen.getDefaultHScreen().getDefaultHGraphicsDevice()));
		}
		finally
		{
			best.dispose();
		}
		// Once best is disposed, a full-screen scene is given, covering 1920 by 1080.
		HScene full = factory.getFullScreenScene(HScreen.getDefaultHScreen().getDefaultHGraphicsDevice());
		assertEquals(new java.awt.Rectangle(0, 0, 1920, 1080), full.getBounds());
		factory.resizeScene(full, template);
		assertEquals(new java.awt.Rectangle(100, 50, 640, 360), full.getBounds());
		full.dispose();
		template.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, new java.awt.Dimension(4000, 360), HSceneTemplate.REQUIRED);
		// A required width of 4000 cannot be met, so there is no scene.
		assertEquals(null, factory.getBestScene(template));
	}

	@Test
	public void theSceneOrdersItsComponentsAndKeepsOneShortcutAComponent()
	{
		HScene scene = HSceneFactory.getInstance().getDefaultHScene();
		try
		{
			HTextButton ok = new HTextButton("OK");
			Component a = new HText("a");
			Component b = new HText("b");
			scene.add(a);
			scene.add(b);
			scene.add(ok);
			assertTrue(scene.pushToBack(a));
			assertTrue(scene.popToFront(ok));
			assertTrue(scene.pop(a));
			// Index 0 is the front. Added order a, b, ok; pushToBack(a) gives b, ok, a;
			// popToFront(ok) gives ok, b, a; pop(a) moves a one step forward, giving ok, a, b.
			assertArrayEquals(new Component[] { ok, a, b }, scene.getComponents());
			Component x = new HText("x");
			// addBefore places x directly in front of b and returns it.
			assertSame(x, scene.addBefore(x, b));
			assertArrayEquals(new Component[] { ok, a, x, b }, scene.getComponents());
			assertFalse(scene.popToFront(new HText("not in the scene")));

			assertTrue(scene.addShortcut(403, ok));
			assertTrue(scene.addShortcut(404, ok));
			// A second keycode for the same component replaces the first, so only 404 remains.
			assertArrayEquals(new int[] { 404 }, scene.getAllShortcutKeycodes());
			// A component that is not in the scene cannot take a shortcut.
			assertFalse(scene.addShortcut(405, new HTextButton("not in the scene")));
		}
		finally
		{
			scene.dispose();
		}
	}

	@Test
	public void theFocusedSceneFiresAShortcutOnceAKeyPressAndTakesOnlyTheKeysOfItsGroup() throws Exception
	{
		HScene scene = HSceneFactory.getInstance().getDefaultHScene();
		// The user event handler is started before any key is posted and is destroyed in finally.
		UserEventFactory.getInstance().getEventHandler();
		try
		{
			final List actions = Collections.synchronizedList(new ArrayList());
			final List keys = Collections.synchronizedList(new ArrayList());
			HTextButton ok = new HTextButton("OK", 0, 0, 100, 50)
			{
				public void processHActionEvent(HActionEvent event)
				{
					actions.add(event.getActionCommand());
				}
			};
			ok.setActionCommand("ok");
			HTextButton focused = new HTextButton("focused", 0, 100, 100, 50);
			focused.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					keys.add(Integer.valueOf(e.getKeyCode()));
				}
			});
			scene.add(ok);
			scene.add(focused);
			scene.addShortcut(KeyEvent.VK_3, ok);
			scene.setVisible(true);
			focused.requestFocus();
			// Waits up to 5 s for the focus to land, since keys are posted to the focused button.
			for (long end = System.currentTimeMillis() + 5000; !focused.hasFocus() && System.currentTimeMillis() < end;)
			{
				Thread.sleep(20);
			}
			press(focused, KeyEvent.VK_3);
			waitForSize(actions, 1);
			// The shortcut key fires ok's action even though another button has the focus.
			assertEquals(Collections.singletonList("ok"), actions);
			HEventGroup group = new HEventGroup();
			group.addKey(KeyEvent.VK_UP);
			scene.setKeyEvents(group);
			press(focused, KeyEvent.VK_8);
			press(focused, KeyEvent.VK_UP);
			press(focused, KeyEvent.VK_3);
			waitForSize(keys, 2);
			// This VK_3 is the first press, made before the group was set. Of the three later
			// presses, only VK_UP is in the group, so 8 and the second 3 are dropped, and the
			// shortcut does not fire again.
			assertEquals(Arrays.asList(Integer.valueOf(KeyEvent.VK_3), Integer.valueOf(KeyEvent.VK_UP)), keys);
			assertEquals(1, actions.size());
		}
		finally
		{
			UserEventFactory.getInstance().destroy();
			scene.dispose();
		}
	}

	/**
	 * Presses and releases the key as the remote control does, and waits until AWT has dispatched
	 * what it has queued; a key that AWT holds back while focus changes comes later.
	 */
	private static void press(Component focused, int key) throws Exception
	{
		EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		queue.postEvent(new KeyEvent(focused, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
		queue.postEvent(new KeyEvent(focused, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
		// An empty task, run and waited on, so everything posted before it has been dispatched.
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
	}

	/**
	 * Waits up to 5 s for the list to reach the size, as the keys held back reach the scene.
	 */
	private static void waitForSize(List list, int size) throws InterruptedException
	{
		// Returns quietly on timeout; the caller's assertion then fails.
		for (long end = System.currentTimeMillis() + 5000; list.size() < size && System.currentTimeMillis() < end;)
		{
			Thread.sleep(20);
		}
	}

	@Test
	public void theScenesOfAnApplicationThatEndsAreDropped() throws Exception
	{
		// A class loader as an application has, so the scenes requested on the thread below belong
		// to that application.
		final BDJClassLoader loader = new BDJClassLoader(new URL[0], new AppContext(new AppID(1, 0x4001), "00000"));
		final HScene[] scenes = new HScene[2];
		Thread xlet = new Thread()
		{
			public void run()
			{
				scenes[0] = HSceneFactory.getInstance().getDefaultHScene();
				// Ends the application partway through the thread; the next request must give a
				// new scene.
				DestroyListenerManager.destroy(loader);
				scenes[1] = HSceneFactory.getInstance().getDefaultHScene();
			}
		};
		xlet.setContextClassLoader(loader);
		xlet.start();
		xlet.join();
		assertNotSame(scenes[0], scenes[1]);
		// gone from the frame
		assertNull(scenes[0].getParent());
		// Only the second scene is left to dispose.
		scenes[1].dispose();
	}
}
