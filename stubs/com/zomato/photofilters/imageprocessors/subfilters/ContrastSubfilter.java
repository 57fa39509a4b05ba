// Stand-in for the photofilters library's ContrastSubfilter, written for this app.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {
    private final float contrast;

    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        Bitmap bitmap = PixelUtil.writable(inputImage);
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            lut[v] = PixelUtil.clamp(Math.round((v - 128) * contrast + 128));
        }
        int[] pixels = PixelUtil.read(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = lut[(p >> 16) & 0xff];
            int g = lut[(p >> 8) & 0xff];
            int b = lut[p & 0xff];
            pixels[i] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
        }
        PixelUtil.write(bitmap, pixels);
        return bitmap;
    }
}
