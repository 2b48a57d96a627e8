/*
 * Builds a fixed 2000×480 scene once, in the static block, and cuts camera frames out of it. pixel
 * reads the scene, and frame converts a 640×480 window of it into the NV21 bytes a camera preview
 * delivers.
 */
package com.bravivan.cvcamera;

import java.util.Random;

/** A made-up wide scene of coloured blocks, and the camera frames (NV21) that views of it give. */
public final class Scene {
	public static final int WIDTH = 2000, HEIGHT = 480, FRAME_W = 640, FRAME_H = 480;
	private static final int[] RGB = new int[WIDTH * HEIGHT];

	static {
		// The fixed seed gives the same scene on every run, so tests can compare output with
		// pixel.
		Random random = new Random(7);
		for (int i = 0; i < RGB.length; i++) {
			// A faint gradient under the blocks: only the low byte grows, from 0x40 at column 0 to
			// 0x7F at column 1999.
			RGB[i] = 0x404040 + (i % WIDTH) * 0x40 / WIDTH;
		}
		for (int n = 0; n < 900; n++) {
			int w = 8 + random.nextInt(60), h = 8 + random.nextInt(60);
			int left = random.nextInt(WIDTH - w), top = random.nextInt(HEIGHT - h);
			int colour = random.nextInt(0x1000000);
			for (int y = top; y < top + h; y++) {
				for (int x = left; x < left + w; x++) {
					RGB[y * WIDTH + x] = colour;
				}
			}
		}
	}

	/** The scene's colour at x, y, as 0xRRGGBB. */
	public static int pixel(int x, int y) {
		return RGB[y * WIDTH + x];
	}

	/** The frame of a camera whose view starts at column left (even) of the scene. */
	public static byte[] frame(int left) {
		// A full luma plane, then one interleaved chroma pair per 2×2 block, V before U as NV21
		// orders them. left must be at most WIDTH − FRAME_W = 1360.
		byte[] nv21 = new byte[FRAME_W * FRAME_H * 3 / 2];
		for (int y = 0; y < FRAME_H; y++) {
			for (int x = 0; x < FRAME_W; x++) {
				int c = pixel(left + x, y), r = c >> 16, g = (c >> 8) & 0xff, b = c & 0xff;
				nv21[y * FRAME_W + x] = (byte) (16 + (66 * r + 129 * g + 25 * b + 128) / 256);
				if (y % 2 == 0 && x % 2 == 0) {
					// For y 2 and x 4, the pair starts at 307200 + 640 + 4 = 307844.
					int at = FRAME_W * FRAME_H + (y / 2) * FRAME_W + x;
					nv21[at] = (byte) (128 + (112 * r - 94 * g - 18 * b + 128) / 256);
					nv21[at + 1] = (byte) (128 + (-38 * r - 74 * g + 112 * b + 128) / 256);
				}
			}
		}
		return nv21;
	}
}
