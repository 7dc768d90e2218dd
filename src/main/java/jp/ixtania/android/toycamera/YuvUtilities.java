package jp.ixtania.android.toycamera;

/**
 * Conversions of the camera's preview frames.
 */
public class YuvUtilities {

	/**
	 * Decodes a YUV420SP (NV21) frame: width*height Y bytes, then one V,U byte pair for each 2x2
	 * block of pixels. Each pixel becomes one opaque ARGB int in rgb, by the BT.601 conversion.
	 */
	public static void decodeYUV420SP(int[] rgb, byte[] yuv420sp, int width,
			int height) {
		int frameSize = width * height;
		for (int row = 0; row < height; row++) {
			int chromaRow = frameSize + (row / 2) * width;
			for (int col = 0; col < width; col++) {
				int chroma = chromaRow + (col / 2) * 2;
				int y = Math.max((yuv420sp[row * width + col] & 0xff) - 16, 0);
				int v = (yuv420sp[chroma] & 0xff) - 128;
				int u = (yuv420sp[chroma + 1] & 0xff) - 128;

				float luma = 1.164f * y;
				int r = clamp(Math.round(luma + 1.596f * v));
				int g = clamp(Math.round(luma - 0.813f * v - 0.391f * u));
				int b = clamp(Math.round(luma + 2.018f * u));
				rgb[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
	}

	private static int clamp(int value) {
		return Math.min(Math.max(value, 0), 255);
	}

}
