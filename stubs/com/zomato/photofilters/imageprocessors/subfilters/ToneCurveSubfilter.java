// Stand-in for the photo filter library's ToneCurveSubfilter (the library is not served by Maven
// Central, and its work is native code): maps each level through a smooth curve through the points.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

public class ToneCurveSubfilter implements SubFilter {
    private final int[] red;
    private final int[] green;
    private final int[] blue;

    /** The rgb curve goes for all three channels, then each channel's own; a null one is left out. */
    public ToneCurveSubfilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        // Knots are used in the order given, whereas the real filter sorts them by x before
        // building its curves.
        int[] rgb = curve(rgbKnots);
        red = chain(rgb, curve(redKnots));
        green = chain(rgb, curve(greenKnots));
        blue = chain(rgb, curve(blueKnots));
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), red[Color.red(p)], green[Color.green(p)], blue[Color.blue(p)]);
        }
    }

    private static int[] chain(int[] first, int[] second) {
        int[] table = new int[256];
        for (int level = 0; level < 256; level++) {
            table[level] = second[first[level]];
        }
        return table;
    }

    /**
     * A 256-level table of the cubic Hermite curve through the knots (sorted by x), each knot's slope
     * the mean of the slopes beside it; the ends keep the levels of the first and last knots. A null
     * or empty array gives the identity.
     */
    private static int[] curve(Point[] knots) {
        int[] table = new int[256];
        for (int level = 0; level < 256; level++) {
            table[level] = level;
        }
        if (knots == null || knots.length == 0) {
            return table;
        }
        int n = knots.length;
        float[] slope = new float[n];
        for (int i = 0; i < n; i++) {
            float before = i > 0 ? (knots[i].y - knots[i - 1].y) / (knots[i].x - knots[i - 1].x) : Float.NaN;
            float after = i < n - 1 ? (knots[i + 1].y - knots[i].y) / (knots[i + 1].x - knots[i].x) : Float.NaN;
            slope[i] = Float.isNaN(before) ? (Float.isNaN(after) ? 0 : after) : Float.isNaN(after) ? before : (before + after) / 2;
        }
        int k = 0;
        for (int level = 0; level < 256; level++) {
            while (k < n - 2 && level > knots[k + 1].x) {
                k++;
            }
            if (level <= knots[0].x) {
                table[level] = SubFilter.clamp(knots[0].y);
            } else if (level >= knots[n - 1].x) {
                table[level] = SubFilter.clamp(knots[n - 1].y);
            } else {
                float h = knots[k + 1].x - knots[k].x;
                float t = (level - knots[k].x) / h;
                float t2 = t * t;
                float t3 = t2 * t;
                table[level] = SubFilter.clamp((2 * t3 - 3 * t2 + 1) * knots[k].y + (t3 - 2 * t2 + t) * h * slope[k]
                        + (-2 * t3 + 3 * t2) * knots[k + 1].y + (t3 - t2) * h * slope[k + 1]);
            }
        }
        return table;
    }
}
