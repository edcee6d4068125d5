package com.briretix.global.mimic.utils;

import android.graphics.Bitmap;

/**
 * Blurs a mutable bitmap in place: three box blur passes each way, close to a Gaussian blur.
 */
public class FastBlur {

    private FastBlur() {
    }

    /**
     * keepAlpha leaves the alpha channel as it was; otherwise it is blurred with the colours.
     * Returns the same bitmap.
     */
    public static Bitmap doBlur2(Bitmap bitmap, int radius, boolean keepAlpha) {
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] transposed = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            blurRowsTransposed(pixels, transposed, w, h, radius, keepAlpha);
            blurRowsTransposed(transposed, pixels, h, w, radius, keepAlpha);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Box-blurs each row of src (w by h) and writes it as a column of dst (h by w). Edge pixels
     * repeat past the border.
     */
    private static void blurRowsTransposed(int[] src, int[] dst, int w, int h, int r, boolean keepAlpha) {
        int div = 2 * r + 1;
        int half = div / 2;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[row + Math.min(Math.max(i, 0), w - 1)];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                int a = keepAlpha ? src[row + x] >>> 24 : (sa + half) / div;
                dst[x * h + y] = (a << 24) | (((sr + half) / div) << 16) | (((sg + half) / div) << 8) | ((sb + half) / div);
                int out = src[row + Math.max(x - r, 0)];
                int in = src[row + Math.min(x + r + 1, w - 1)];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
