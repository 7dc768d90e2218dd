/*
 * Checks that decodeYUV420SP pairs each 2x2 block with its own V,U pair, by decoding a 4x4 frame
 * of four differently coloured blocks and comparing every byte of every pixel, alpha included,
 * within 2.
 */
package jp.ixtania.android.toycamera;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class YuvUtilitiesTest {

	@Test
	public void decodesEachTwoByTwoBlockWithItsOwnChromaPair() {
		// 4x4 pixels: Y rows, then one V,U pair for each 2x2 block (red, blue; green, grey)
		byte[] frame = bytes(81, 81, 41, 41, 81, 81, 41, 41, 145, 145, 126, 126, 145, 145, 126, 126,
				240, 90, 110, 240, 34, 54, 128, 128);
		// Given as opaque ARGB, so the alpha byte must come out 0xff.
		int red = 0xffff0000, blue = 0xff0000ff, green = 0xff00ff00, grey = 0xff808080;
		int[] expected = { red, red, blue, blue, red, red, blue, blue, green, green, grey, grey,
				green, green, grey, grey };
		int[] rgb = new int[16];
		YuvUtilities.decodeYUV420SP(rgb, frame, 4, 4);
		for (int i = 0; i < rgb.length; i++) {
			for (int shift = 0; shift <= 24; shift += 8) {
				int difference = (rgb[i] >>> shift & 0xff) - (expected[i] >>> shift & 0xff);
				assertTrue("pixel " + i + ": " + Integer.toHexString(rgb[i]), Math.abs(difference) <= 2);
			}
		}
	}

	/**
	 * Casting keeps the low eight bits, so values up to 255 fit.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

}
