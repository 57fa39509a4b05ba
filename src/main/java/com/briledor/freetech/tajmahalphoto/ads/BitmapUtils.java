/*
 * Scales a bitmap to fit inside a maximum box while keeping its aspect ratio.
 */
package com.briledor.freetech.tajmahalphoto.ads;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static Bitmap scaleToFit(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxHeight > 0 && maxWidth > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float ratioBitmap = (float) width / (float) height;
            float ratioMax = (float) maxWidth / (float) maxHeight;

            int finalWidth = maxWidth;
            int finalHeight = maxHeight;
            // Example: 400x200 into 300x300 gives ratios 2 and 1, so the width stays 300 and the
            // height becomes 300 / 2 = 150. A non-positive bound returns the input unchanged.
            if (ratioMax > ratioBitmap) {
                finalWidth = (int) ((float) maxHeight * ratioBitmap);
            } else {
                finalHeight = (int) ((float) maxWidth / ratioBitmap);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
        }
        return bitmap;
    }
}
