// Stand-in for the photofilters library's ToneCurveSubfilter, written for this app.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubfilter implements SubFilter {
    private final int[] rgbCurve;
    private final int[] redCurve;
    private final int[] greenCurve;
    private final int[] blueCurve;

    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgbCurve = buildCurve(rgbKnots);
        redCurve = buildCurve(redKnots);
        greenCurve = buildCurve(greenKnots);
        blueCurve = buildCurve(blueKnots);
    }

    /** 256-entry table through the knots (linear between knots, flat outside); identity if null/empty. */
    static int[] buildCurve(Point[] knots) {
        int[] lut = new int[256];
        for (int v = 0; v < 256; v++) {
            lut[v] = v;
        }
        if (knots == null || knots.length == 0) {
            return lut;
        }
        int n = knots.length;
        // Joins neighbouring knots with straight lines, whereas the library draws a Bezier spline
        // through the knots, so values between knots differ from the library's.
        for (int v = 0; v < 256; v++) {
            float y;
            if (v <= knots[0].x) {
                y = knots[0].y;
            } else if (v >= knots[n - 1].x) {
                y = knots[n - 1].y;
            } else {
                int k = 0;
                while (k < n - 2 && v > knots[k + 1].x) {
                    k++;
                }
                Point a = knots[k];
                Point b = knots[k + 1];
                float span = b.x - a.x;
                y = span <= 0f ? b.y : a.y + (b.y - a.y) * (v - a.x) / span;
            }
            lut[v] = PixelUtil.clamp(Math.round(y));
        }
        return lut;
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        Bitmap bitmap = PixelUtil.writable(inputImage);
        int[] rLut = new int[256];
        int[] gLut = new int[256];
        int[] bLut = new int[256];
        for (int v = 0; v < 256; v++) {
            rLut[v] = redCurve[rgbCurve[v]];
            gLut[v] = greenCurve[rgbCurve[v]];
            bLut[v] = blueCurve[rgbCurve[v]];
        }
        return PixelUtil.applyCurves(bitmap, rLut, gLut, bLut);
    }
}
