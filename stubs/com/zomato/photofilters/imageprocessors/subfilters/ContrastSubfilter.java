// Stand-in for the photo filter library's ContrastSubfilter (the library is not served by Maven
// Central, and its work is native code): spreads each level away from the middle grey.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ContrastSubfilter implements SubFilter {
    private final float contrast;

    /** 1 leaves the picture as it is; more gives more contrast. */
    public ContrastSubfilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p),
                    SubFilter.clamp((Color.red(p) - 128) * contrast + 128),
                    SubFilter.clamp((Color.green(p) - 128) * contrast + 128),
                    SubFilter.clamp((Color.blue(p) - 128) * contrast + 128));
        }
    }
}
