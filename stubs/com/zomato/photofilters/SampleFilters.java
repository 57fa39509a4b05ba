// Stand-in for the photofilters library's SampleFilters, written for this app.
package com.zomato.photofilters;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;

public final class SampleFilters {
    private SampleFilters() {
    }

    /** Darker and cooler: lowered mid-tones, blue lifted, red cut. */
    public static Filter getNightWhisperFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(
                new Point[]{new Point(0, 0), new Point(128, 90), new Point(255, 220)},
                new Point[]{new Point(0, 0), new Point(255, 200)},
                null,
                new Point[]{new Point(0, 30), new Point(255, 255)}));
        filter.addSubFilter(new ColorOverlaySubfilter(40, 0.1f, 0.1f, 0.35f));
        return filter;
    }

    /** Greenish: green curve raised, red and blue trimmed, slight lime tint. */
    public static Filter getLimeStutterFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(
                null,
                new Point[]{new Point(0, 0), new Point(255, 225)},
                new Point[]{new Point(0, 20), new Point(128, 165), new Point(255, 255)},
                new Point[]{new Point(0, 0), new Point(255, 200)}));
        filter.addSubFilter(new ColorOverlaySubfilter(50, 0.6f, 0.9f, 0.2f));
        return filter;
    }

    /** Blue wash with a little extra contrast. */
    public static Filter getBlueMessFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ContrastSubfilter(1.2f));
        filter.addSubFilter(new ToneCurveSubfilter(
                null,
                new Point[]{new Point(0, 0), new Point(255, 210)},
                new Point[]{new Point(0, 0), new Point(255, 235)},
                new Point[]{new Point(0, 40), new Point(128, 175), new Point(255, 255)}));
        filter.addSubFilter(new ColorOverlaySubfilter(60, 0.2f, 0.3f, 0.9f));
        return filter;
    }

    /** Bright and warm-golden with an S-curve for sparkle. */
    public static Filter getStarLitFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ToneCurveSubfilter(
                new Point[]{new Point(0, 0), new Point(64, 50), new Point(128, 150),
                        new Point(192, 225), new Point(255, 255)},
                null, null, null));
        filter.addSubFilter(new ColorOverlaySubfilter(45, 1.0f, 0.85f, 0.5f));
        return filter;
    }

    /** Punchy and warm-magenta: strong contrast, lifted reds and blues. */
    public static Filter getAweStruckVibeFilter() {
        Filter filter = new Filter();
        filter.addSubFilter(new ContrastSubfilter(1.35f));
        filter.addSubFilter(new ToneCurveSubfilter(
                null,
                new Point[]{new Point(0, 10), new Point(128, 160), new Point(255, 255)},
                new Point[]{new Point(0, 0), new Point(128, 115), new Point(255, 240)},
                new Point[]{new Point(0, 15), new Point(128, 145), new Point(255, 255)}));
        filter.addSubFilter(new ColorOverlaySubfilter(30, 0.8f, 0.2f, 0.6f));
        return filter;
    }
}
