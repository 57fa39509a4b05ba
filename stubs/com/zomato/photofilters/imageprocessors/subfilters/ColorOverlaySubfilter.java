// Stand-in for the photofilters library's ColorOverlaySubfilter, written for this app.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubfilter implements SubFilter {
    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        Bitmap bitmap = PixelUtil.writable(inputImage);
        int[] pixels = PixelUtil.read(bitmap);
        float t = Math.max(0, Math.min(255, depth)) / 255f;
        float tr = Math.max(0f, Math.min(1f, red)) * 255f;
        float tg = Math.max(0f, Math.min(1f, green)) * 255f;
        float tb = Math.max(0f, Math.min(1f, blue)) * 255f;
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            r = PixelUtil.clamp(Math.round(r + (tr - r) * t));
            g = PixelUtil.clamp(Math.round(g + (tg - g) * t));
            b = PixelUtil.clamp(Math.round(b + (tb - b) * t));
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        PixelUtil.write(bitmap, pixels);
        return bitmap;
    }
}
