/*
 * Tests the native Processor on Scene frames. show puts a frame in pool slot 0, opticalFlowInit
 * makes it the reference, and each opticalFlow call sets distx and disty to the running shift from
 * that reference. saveImage copies the current frame out at 3 bytes per pixel.
 * makePanoUseOpticalFlow1, then makePanoUseOpticalFlow2, size and fill a panorama from two saved
 * captures.
 */
package com.bravivan.cvcamera.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bravivan.cvcamera.Scene;
import com.opencv.jni.image_pool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProcessorTest {
	private static final int W = Scene.FRAME_W, H = Scene.FRAME_H;
	private final image_pool pool = new image_pool();
	private final Processor processor = new Processor();
	private final int[] distx = new int[1], disty = new int[1];

	private void show(int left) {
		pool.addYUVtoPool(Scene.frame(left), 0, W, H);
	}

	private void flowTo(int left) {
		show(left);
		processor.opticalFlow(pool, W, H, new int[1], distx, disty);
	}

	@Test
	public void measuresAKnownShiftWithItsSign() {
		show(100);
		processor.opticalFlowInit(pool, W, H);
		flowTo(124); // the view pans right: the scene moves left in the image
		// The shift is measured from the reference, not per step: a pan of 24 columns right reads
		// as +24, and the call at 110 then gives 10.
		assertEquals(24, distx[0]);
		assertEquals(0, disty[0]);
		flowTo(110); // and back left: the running displacement shrinks
		assertEquals(10, distx[0]);
		show(100);
		processor.opticalFlowInit(pool, W, H); // a new start measures from zero
		flowTo(90);
		assertEquals(-10, distx[0]);
	}

	@Test
	public void stitchesTwoCapturesAtTheirOffset() {
		byte[] first = new byte[W * H * 3], second = new byte[W * H * 3];
		show(0);
		processor.opticalFlowInit(pool, W, H);
		processor.saveImage(0, pool, first);
		for (int left = 40; left < 200; left += 40) {
			flowTo(left);
		}
		// The flow steps reach only 160, yet the panorama width comes out at W + 200 = 840.
		show(200); // captured without a flow step of its own
		processor.saveImage(0, pool, second);

		int[] width = new int[1], height = new int[1];
		processor.makePanoUseOpticalFlow1(first, second, 0, 1, W, H, W, H, width, height);
		assertEquals(W + 200, width[0]);
		assertEquals(H, height[0]);
		byte[] pano = new byte[width[0] * height[0] * 3];
		processor.makePanoUseOpticalFlow2(pano, width[0], height[0]);
		// In row 300, the first 100 pixels come from the first capture. Columns 700 to 839 come
		// from the second capture's columns 500 to 639, 200 columns further on.
		int row = 300 * width[0] * 3;
		assertArrayEquals(Arrays.copyOfRange(first, 300 * W * 3, 300 * W * 3 + 100 * 3),
				Arrays.copyOfRange(pano, row, row + 100 * 3));
		assertArrayEquals(Arrays.copyOfRange(second, 300 * W * 3 + 500 * 3, 301 * W * 3),
				Arrays.copyOfRange(pano, row + 700 * 3, row + (W + 200) * 3));
	}
}
