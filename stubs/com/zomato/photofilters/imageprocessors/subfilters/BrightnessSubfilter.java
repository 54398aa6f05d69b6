// Stand-in for the photo filter library's BrightnessSubfilter (the library is not served by Maven
// Central, and its work is native code): adds the same amount to every level.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class BrightnessSubfilter implements SubFilter {
    private final int brightness;

    public BrightnessSubfilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), SubFilter.clamp(Color.red(p) + brightness),
                    SubFilter.clamp(Color.green(p) + brightness), SubFilter.clamp(Color.blue(p) + brightness));
        }
    }
}
