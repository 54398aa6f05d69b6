// Stand-in for the photo filter library's SaturationSubfilter (the library is not served by Maven
// Central, and its work is native code): moves each pixel's colour away from its own grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class SaturationSubfilter implements SubFilter {
    private final float saturation;

    /** 1 leaves the picture as it is, 0 makes it grey, more makes it more colourful. */
    public SaturationSubfilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float grey = 0.299f * Color.red(p) + 0.587f * Color.green(p) + 0.114f * Color.blue(p);
            pixels[i] = Color.argb(Color.alpha(p),
                    SubFilter.clamp(grey + (Color.red(p) - grey) * saturation),
                    SubFilter.clamp(grey + (Color.green(p) - grey) * saturation),
                    SubFilter.clamp(grey + (Color.blue(p) - grey) * saturation));
        }
    }
}
