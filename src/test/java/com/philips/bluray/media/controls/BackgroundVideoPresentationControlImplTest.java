/*
 * Plays test playlists and drives the background video presentation control the player hands out.
 * It covers setting a transformation of clip, scale and position, reading back the sizes and
 * screen area derived from it, the supported scaling factors, the platform's format conversions,
 * the refusal of bad requests, and getClosestMatch. The video plane is reset once for the class,
 * so every expectation below is in 1920x1080 plane terms.
 */
package com.philips.bluray.media.controls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.media.player.TestPlayer;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.media.Player;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;
import org.dvb.media.VideoTransformationPlatform;
import org.havi.ui.HScreenPoint;
import org.havi.ui.HScreenRectangle;
import org.junit.BeforeClass;
import org.junit.Test;

public class BackgroundVideoPresentationControlImplTest
{
	@BeforeClass
	public static void startPlatform() throws Exception
	{
		TestPlayer.startPlatform();
		// the video plane at 1920x1080
		new BDJDeviceConfig().nativeReset();
	}

	private static BackgroundVideoPresentationControl control(Player player)
	{
		return (BackgroundVideoPresentationControl) player.getControl("org.dvb.media.BackgroundVideoPresentationControl");
	}

	@Test
	public void anXletMovesAndScalesTheVideo() throws Exception
	{
		Player player = TestPlayer.play("bd://1.PLAYLIST:00001");
		BackgroundVideoPresentationControl control = control(player);
		// Clips the whole 1920x1080 source, scales it by 0.5 both ways and places its top left
		// corner at the centre of the screen.
		assertTrue(control.setVideoTransformation(new VideoTransformation(new Rectangle(0, 0, 1920, 1080), 0.5f, 0.5f,
			new HScreenPoint(0.5f, 0.5f))));

		VideoTransformation vt = control.getVideoTransformation();
		assertArrayEquals(new float[] { 0.5f, 0.5f }, vt.getScalingFactors(), 0.0001f);
		assertEquals(0.5f, vt.getVideoPosition().x, 0.0001f);
		assertEquals(new Rectangle(0, 0, 1920, 1080), vt.getClipRegion());
		assertEquals(new Rectangle(0, 0, 1920, 1080), control.getClipRegion());
		// Video size is the clip scaled: 1920x0.5 by 1080x0.5 gives 960x540, while the input size
		// stays the decoder's own.
		assertEquals(new Dimension(960, 540), control.getVideoSize());
		assertEquals(new Dimension(1920, 1080), control.getInputVideoSize());
		// Area in normalised screen units: origin at 0.5, 0.5, and 960/1920 = 540/1080 = 0.5 wide
		// and high.
		assertEquals(new HScreenRectangle(0.5f, 0.5f, 0.5f, 0.5f), control.getTotalVideoArea());

		// Horizontal scaling comes back as a range of 0.25 to 2.0, vertical scaling only as these
		// discrete steps.
		assertArrayEquals(new float[] { 0.25f, 2.0f }, control.supportsArbitraryHorizontalScaling(), 0.0001f);
		assertArrayEquals(new float[] { 0.25f, 0.5f, 1.0f, 1.5f, 2.0f }, control.getVerticalScalingFactors(), 0.0001f);

		// the platform's format conversions: the decoder's own rectangles again
		assertTrue(control.setVideoTransformation(new VideoTransformationPlatform(true, false)));
		// After a platform transformation the scaling is gone, and the size is the full 1920x1080
		// again.
		assertEquals(new Dimension(1920, 1080), control.getVideoSize());
		assertTrue(control.setVideoTransformation(new VideoTransformationPlatform(false, true)));

		// A null transformation is refused with false.
		assertFalse(control.setVideoTransformation(null));
		player.close();
	}

	@Test
	public void aVideoOfAnotherShapeIsFittedAndWrongRectanglesAreRefused() throws Exception
	{
		// 720x480 at 4:3, on the whole 1920x1080 plane: pillarboxed
		Player player = TestPlayer.play("bd://1.PLAYLIST:00003");
		BackgroundVideoPresentationControl control = control(player);
		assertEquals(new Dimension(720, 480), control.getInputVideoSize());
		HScreenRectangle area = control.getTotalVideoArea();
		// The pillarbox is symmetric: (1920 - 1822) / 2 = 49 pixels of border on each side, and
		// the full height is used.
		assertEquals(49f / 1920, area.x, 0.0001f);
		assertEquals(1822f / 1920, area.width, 0.0001f);
		assertEquals(1.0f, area.height, 0.0001f);

		// outside the source, or scaled beyond the decoder's range: nothing changes
		assertNull(control.setClipRegion(new Rectangle(600, 0, 200, 480)));
		assertFalse(control.setVideoTransformation(new VideoTransformation(null, 4.0f, 4.0f, new HScreenPoint(0, 0))));
		// The refused calls leave the whole 720x480 clip and the fitted 1920x1080 size in place.
		assertEquals(new Rectangle(0, 0, 720, 480), control.getClipRegion());
		assertEquals(new Dimension(1920, 1080), control.getVideoSize());

		// the closest to x4 of another clip: the decoder's largest factor, where it was asked
		VideoTransformation closest = control.getClosestMatch(new VideoTransformation(new Rectangle(0, 0, 360, 240), 4.0f,
			4.0f, new HScreenPoint(0.1f, 0.1f)));
		assertEquals(new Rectangle(0, 0, 360, 240), closest.getClipRegion());
		assertArrayEquals(new float[] { 2.0f, 2.0f }, closest.getScalingFactors(), 0.0001f);
		assertEquals(0.1f, closest.getVideoPosition().x, 0.0001f);
		// neither clip nor position: the whole source, unscaled, at the origin
		closest = control.getClosestMatch(new VideoTransformationPlatform(false, false));
		// A platform transformation with both flags false gives the whole 720x480 clip, scale 1
		// and position 0.
		assertEquals(new Rectangle(0, 0, 720, 480), closest.getClipRegion());
		assertArrayEquals(new float[] { 1.0f, 1.0f }, closest.getScalingFactors(), 0.0001f);
		assertEquals(0f, closest.getVideoPosition().x, 0.0001f);
		player.close();
	}
}
