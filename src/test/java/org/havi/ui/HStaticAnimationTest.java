/*
 * Tests HStaticAnimation's playback over time by sampling its position every 20 ms and keeping
 * only the changes. It then paints into offscreen images to check that a frame is centred unscaled
 * by default and stretched under RESIZE_ARBITRARY. A second test checks how the setters correct
 * out-of-range values.
 */
package org.havi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HStaticAnimationTest
{
	/**
	 * One solid colour per frame, so frame i can be told from a pixel.
	 */
	private static final Color[] COLORS = { Color.red, Color.green, Color.blue };

	@Test
	public void anXletAnimatesImages() throws Exception
	{
		// Repeat count 2 makes repeating play 0, 1, 2 twice. Alternating plays 0, 1, 2 and back to
		// 0, with frame 2 shared at the turn.
		HStaticAnimation repeating = new HStaticAnimation(frames(), 1, HAnimateEffect.PLAY_REPEATING, 2, 0, 0, 32, 32);
		HStaticAnimation alternating = new HStaticAnimation(frames(), 1, HAnimateEffect.PLAY_ALTERNATING, 2, 0, 0, 32, 32);
		List repeated = new ArrayList();
		List alternated = new ArrayList();
		repeating.start();
		alternating.start();
		long end = System.currentTimeMillis() + 5000;
		// Samples until both animations stop or five seconds pass. The list is complete only if
		// samples come more often than the frames change.
		while ((repeating.isAnimated() || alternating.isAnimated()) && System.currentTimeMillis() < end)
		{
			step(repeated, repeating.getPosition());
			step(alternated, alternating.getPosition());
			Thread.sleep(20);
		}
		// One last sample catches a final position reached after the loop's last sample.
		step(repeated, repeating.getPosition());
		step(alternated, alternating.getPosition());
		assertFalse(repeating.isAnimated());
		assertEquals("[0, 1, 2, 0, 1, 2]", repeated.toString());
		assertEquals("[0, 1, 2, 1, 0]", alternated.toString());

		// the last frame shown, centred and not scaled; then scaled to the whole area
		BufferedImage image = paint(repeating);
		assertEquals(Color.blue.getRGB(), image.getRGB(16, 16));
		assertEquals(Color.black.getRGB(), image.getRGB(4, 4));
		repeating.setResizeMode(HVisible.RESIZE_ARBITRARY);
		assertEquals(Color.blue.getRGB(), paint(repeating).getRGB(4, 4));
	}

	@Test
	public void outOfRangeSettingsAreCorrected()
	{
		HStaticAnimation animation = new HStaticAnimation(frames(), 1, HAnimateEffect.PLAY_REPEATING, 1, 0, 0, 32, 32);
		// Delay 0 is raised to 1, the unknown play mode 7 leaves PLAY_REPEATING, and repeat count
		// 0 becomes REPEAT_INFINITE.
		animation.setDelay(0);
		animation.setPlayMode(7);
		animation.setRepeatCount(0);
		assertEquals(1, animation.getDelay());
		assertEquals(HAnimateEffect.PLAY_REPEATING, animation.getPlayMode());
		assertEquals(HAnimateEffect.REPEAT_INFINITE, animation.getRepeatCount());
		// The position is clamped to the frame range 0 to 2: 99 gives 2 and -3 gives 0.
		animation.setPosition(99);
		assertEquals(2, animation.getPosition());
		animation.setPosition(-3);
		assertEquals(0, animation.getPosition());
	}

	private static void step(List positions, int position)
	{
		// Appends only when the value differs from the last one kept. For example, samples 0, 0,
		// 1, 1, 2 give [0, 1, 2].
		if (positions.isEmpty() || !positions.get(positions.size() - 1).equals(Integer.valueOf(position)))
		{
			positions.add(Integer.valueOf(position));
		}
	}

	private static Image[] frames()
	{
		Image[] frames = new Image[COLORS.length];
		for (int i = 0; i < frames.length; i++)
		{
			BufferedImage frame = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Graphics g = frame.getGraphics();
			g.setColor(COLORS[i]);
			g.fillRect(0, 0, 16, 16);
			frames[i] = frame;
		}
		return frames;
	}

	private static BufferedImage paint(HVisible visible)
	{
		// The same 32x32 size as the animation's bounds, so image pixels are component pixels.
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		visible.paint(image.getGraphics());
		return image;
	}
}
