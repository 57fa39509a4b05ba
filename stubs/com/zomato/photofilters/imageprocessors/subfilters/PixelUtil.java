// Stand-in helper for the photofilters library's subfilters, written for this app.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import java.util.function.IntUnaryOperator;

final class PixelUtil {
    private PixelUtil() {
    }

    /** Returns a bitmap that can be written: the input itself if mutable, else a mutable copy. */
    static Bitmap writable(Bitmap bitmap) {
        if (bitmap.isMutable()) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    static int[] read(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    static void write(Bitmap bitmap, int[] pixels) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Maps each pixel's red, green and blue through its 256-entry table; alpha is kept. */
    static Bitmap applyCurves(Bitmap bitmap, int[] red, int[] green, int[] blue) {
        int[] pixels = read(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xff000000) | (red[(p >> 16) & 0xff] << 16) | (green[(p >> 8) & 0xff] << 8) | blue[p & 0xff];
        }
        write(bitmap, pixels);
        return bitmap;
    }

    /** Maps red, green and blue alike through the curve, its values clamped to 0-255. */
    static Bitmap applyCurve(Bitmap inputImage, IntUnaryOperator curve) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            lut[v] = clamp(curve.applyAsInt(v));
        }
        return applyCurves(writable(inputImage), lut, lut, lut);
    }

    static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
