// Stand-in for the photofilters library's BrightnessSubfilter, written for this app.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {
    private final int brightness;

    /** Adds brightness (negative darkens) to each pixel's red, green and blue. */
    public BrightnessSubfilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return PixelUtil.applyCurve(inputImage, v -> v + brightness);
    }
}
