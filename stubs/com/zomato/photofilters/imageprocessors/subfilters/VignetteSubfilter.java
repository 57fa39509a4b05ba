// Stand-in for the photofilters library's VignetteSubfilter, written for this app.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    /**
     * Stored but never read: process darkens each pixel by its distance from the centre, whereas
     * the library loads its vignette image through the context and draws it at this alpha.
     */
    private final Context context;
    private final int alpha;

    public VignetteSubfilter(Context context, int alpha) {
        this.context = context;
        this.alpha = alpha;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        Bitmap bitmap = PixelUtil.writable(inputImage);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == 0 || h == 0) {
            return bitmap;
        }
        float strength = Math.max(0, Math.min(255, alpha)) / 255f;
        float cx = (w - 1) / 2f;
        float cy = (h - 1) / 2f;
        float maxDist = (float) Math.sqrt(cx * cx + cy * cy);
        int[] pixels = PixelUtil.read(bitmap);
        for (int y = 0; y < h; y++) {
            float dy = y - cy;
            int row = y * w;
            for (int x = 0; x < w; x++) {
                float dx = x - cx;
                float dist = maxDist > 0f ? (float) Math.sqrt(dx * dx + dy * dy) / maxDist : 0f;
                float keep = 1f - Math.min(1f, dist) * strength;
                int p = pixels[row + x];
                int r = Math.round(((p >> 16) & 0xff) * keep);
                int g = Math.round(((p >> 8) & 0xff) * keep);
                int b = Math.round((p & 0xff) * keep);
                pixels[row + x] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        PixelUtil.write(bitmap, pixels);
        return bitmap;
    }
}
