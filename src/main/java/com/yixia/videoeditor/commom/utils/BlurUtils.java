package com.yixia.videoeditor.commom.utils;

import android.graphics.Bitmap;

import com.yixia.videoeditor.commom.log.Logger2;

public class BlurUtils {

   /**
	* @Field: 横向模糊程度
	*/
	private static float horizontalRadius = 10;

   /**
	* @Field: 纵向模糊程度
	*/
	private static float verticalRadius = 10;

   /**
	* @Field:  模糊程度
	*/
	private static int iterations = 7;

	/**
	 * Runs seven rounds of box blur, each a horizontal then a vertical pass, with a final
	 * smoothing pass. Each pass writes transposed output, so the swapped width and height restore
	 * the layout. Returns null on a null or recycled bitmap or on error.
	 */
	public static Bitmap blur(Bitmap bitmap) {

		try {
			if (bitmap == null || bitmap.isRecycled()) {
				return null;
			}
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] inPixels = new int[width * height];
			int[] outPixels = new int[width * height];
			if (bitmap != null) {
				if (!bitmap.isRecycled()) {
					bitmap.getPixels(inPixels, 0, width, 0, 0, width, height);
				}
			}
			for (int i = 0; i < iterations; i++) {
				blurHorizontal(inPixels, outPixels, width, height, horizontalRadius);
				blurHorizontal(outPixels, inPixels, height, width, verticalRadius);
			}
			blurVertical(inPixels, outPixels, width, height, horizontalRadius);
			blurVertical(outPixels, inPixels, height, width, verticalRadius);
			Bitmap blurBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			blurBitmap.setPixels(inPixels, 0, width, 0, 0, width, height);
			return blurBitmap;
		} catch (Exception e) {
			Logger2.error(e.getMessage() + "");
			return null;
		}
	}

   /**
	* @Description:   模糊横向
	* @param inPixels The array holding the pixels in the image.
														inPixels 图形的所有像素
	* @param outPixels The array to hold the pixels in the image.
														outPixels 存放的像素
	* @param width The width of the image.
														width 图像的宽
	* @param height The height of the image.
														height 图像的高
	* @param radius The radius of blur.
														radius 模糊程度
	*/
	public static void blurHorizontal(int[] inPixels, int[] outPixels, int width, int height, float radius) {
		// Box blur of radius r over rows, writing columns. With r = 10 each output averages 21
		// pixels.
		int inIndex = 0;
		int r = (int) radius;
		int widthMinus1 = width - 1;
		int rd = r + r + 1;
		//取整数，减少运算量
		int divide[] = new int[256 * rd];
		for (int i = 0; i < 256 * rd; i++) {
			divide[i] = i / rd;
		}

		for (int y = 0; y < height; y++) {
			int ta = 0, tr = 0, tg = 0, tb = 0;
			// Out-of-range positions repeat the edge pixel.
			for (int x = -r; x <= r; x++) {
				int rgb = inPixels[inIndex + clamp(x, 0, width - 1)];
				ta += (rgb >> 24) & 0xff;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0, outIndex = y; x < width; x++, outIndex += height) {

				outPixels[outIndex] = (divide[ta] << 24) | (divide[tr] << 16) | (divide[tg] << 8) | divide[tb];

				// Sliding window: adds the pixel entering on the right and removes the one leaving
				// on the left.
				int i1 = x + r + 1;
				if (i1 > widthMinus1) i1 = widthMinus1;
				int i2 = x - r;
				if (i2 < 0) i2 = 0;
				int rgb1 = inPixels[inIndex + i1];
				int rgb2 = inPixels[inIndex + i2];

				ta += ((rgb1 >> 24) & 0xff) - ((rgb2 >> 24) & 0xff);
				tr += ((rgb1 & 0xff0000) - (rgb2 & 0xff0000)) >> 16;
				tg += ((rgb1 & 0xff00) - (rgb2 & 0xff00)) >> 8;
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
			}
			inIndex += width;
		}
	}

   /**
	* @Description:   模糊纵向
	* @param inPixels The array holding the pixels in the image.
														inPixels 图形的所有像素
	* @param outPixels The array to hold the pixels in the image.
														outPixels 存放的像素
	* @param width The width of the image.
														width 图像的宽
	* @param height The height of the image.
														height 图像的高
	* @param radius The radius of blur.
														radius 模糊程度
	*/
	public static void blurVertical(int[] inPixels, int[] outPixels, int width, int height, float radius) {
		// Uses only the fractional part of radius as neighbour weight; for a whole radius like 10,
		// f is 0 and pixels copy through unchanged.
		int tr = (int) radius;
		float f = radius - tr;
		float normalize = 1.0f / (1.0f + 2.0f * f);

		int inIndex = 0;
		for (int y = 0; y < height; y++) {
			int outIndex = y;
			// The first and last pixels of each row are copied unblurred.
			outPixels[outIndex] = inPixels[inIndex];
			outIndex += height;
			for (int x = 1; x < width - 1; x++, outIndex += height) {
				int rgb1 = inPixels[inIndex + x - 1];
				int rgb2 = inPixels[inIndex + x];
				int rgb3 = inPixels[inIndex + x + 1];

				int a1 = (rgb1 >> 24) & 0xff;
				int r1 = (rgb1 >> 16) & 0xff;
				int g1 = (rgb1 >> 8) & 0xff;
				int b1 = rgb1 & 0xff;
				int a2 = (rgb2 >> 24) & 0xff;
				int r2 = (rgb2 >> 16) & 0xff;
				int g2 = (rgb2 >> 8) & 0xff;
				int b2 = rgb2 & 0xff;
				int a3 = (rgb3 >> 24) & 0xff;
				int r3 = (rgb3 >> 16) & 0xff;
				int g3 = (rgb3 >> 8) & 0xff;
				int b3 = rgb3 & 0xff;
				a1 = a2 + (int) ((a1 + a3) * f);
				r1 = r2 + (int) ((r1 + r3) * f);
				g1 = g2 + (int) ((g1 + g3) * f);
				b1 = b2 + (int) ((b1 + b3) * f);
				a1 *= normalize;
				r1 *= normalize;
				g1 *= normalize;
				b1 *= normalize;
				outPixels[outIndex] = (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
			}
			outPixels[outIndex] = inPixels[inIndex + width - 1];
			inIndex += width;
		}
	}



   /**
	* @Description: 设置取值范围
	* @param x
	* @param a
	* @param b
	* @return
	*/
	public static int clamp(int x, int a, int b) {
		return (x < a) ? a : (x > b) ? b : x;
	}
}
