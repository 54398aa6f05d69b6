// Stand-in for the photo filter library's ColorOverlaySubfilter (the library is not served by Maven
// Central, and its work is native code): blends one colour into every pixel.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorOverlaySubfilter implements SubFilter {
    private final float weight;
    private final float red;
    private final float green;
    private final float blue;

    /** depth, 0 to 255, is how much of the colour goes in; red, green and blue are 0 to 1. */
    public ColorOverlaySubfilter(int depth, float red, float green, float blue) {
        this.weight = depth / 255f;
        this.red = red * 255;
        this.green = green * 255;
        this.blue = blue * 255;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p),
                    SubFilter.clamp(Color.red(p) + (red - Color.red(p)) * weight),
                    SubFilter.clamp(Color.green(p) + (green - Color.green(p)) * weight),
                    SubFilter.clamp(Color.blue(p) + (blue - Color.blue(p)) * weight));
        }
    }
}
