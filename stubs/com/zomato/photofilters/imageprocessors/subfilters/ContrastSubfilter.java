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
        return PixelUtil.applyCurves(bitmap, lut, lut, lut);
    }
}
