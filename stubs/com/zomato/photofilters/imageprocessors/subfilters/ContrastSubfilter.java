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
        return PixelUtil.applyCurve(inputImage, v -> Math.round((v - 128) * contrast + 128));
    }
}
