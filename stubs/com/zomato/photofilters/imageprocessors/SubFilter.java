// Stand-in for the photofilters library's SubFilter, written for this app.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * The library's SubFilter also declares getTag and setTag; this stub has only process.
 */
public interface SubFilter {
    Bitmap process(Bitmap inputImage);
}
