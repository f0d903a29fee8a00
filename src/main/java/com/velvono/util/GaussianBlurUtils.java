/*
 * Blurs a bitmap by running a box blur three times, each time along the rows and then along the
 * columns, which approximates a Gaussian. The work happens on a mutable ARGB_8888 copy, so the
 * input bitmap is untouched, and boxBlur keeps a running sum so each pixel costs the same whatever
 * the radius.
 */
package com.velvono.util;

import android.graphics.Bitmap;

/**
 * 高斯模糊：三次盒式模糊（先横向再纵向）逼近高斯核，返回新的位图，原图不变
 */
public final class GaussianBlurUtils {

    private static final int PASSES = 3;

    private GaussianBlurUtils() {
    }

    public static Bitmap blur(Bitmap sentBitmap, int radius) {
        // The copy is made even for a radius below 1, so callers always get a new bitmap.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            // Rows go from pixels into temp, and columns go from temp back into pixels, so after
            // each pass the result is in pixels again.
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 沿一行（horizontal）或一列求半径radius内的平均值，边缘外的像素取边缘值
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // div is the window width; radius 2 gives 5 pixels per average.
        int div = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the window for position 0 using clamped indices; for radius 1 this sums src[0]
            // twice and src[1] once.
            for (int k = -radius; k <= radius; k++) {
                int p = src[start + clamp(k, length) * step];
                // The unsigned shift keeps alpha in 0..255, where a signed shift would turn alpha
                // above 127 negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                // After position i is written the window slides: the pixel at i-radius leaves and
                // the one at i+radius+1 enters, both clamped to the edge.
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
