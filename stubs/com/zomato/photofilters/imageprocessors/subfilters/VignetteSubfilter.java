// Stand-in for the photo filter library's VignetteSubfilter (the library is not served by Maven
// Central, and its work is native code): darkens the picture towards its edges.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;
import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class VignetteSubfilter implements SubFilter {
    private final float strength;

    /** alpha, 0 to 255, is how dark the corners get; the centre stays as it is. */
    public VignetteSubfilter(Context context, int alpha) {
        // The context goes unused here; the real one draws the library's vignette image over the
        // picture with this alpha.
        this.strength = alpha / 255f;
    }

    @Override
    public void process(int[] pixels, int width, int height) {
        float cx = (width - 1) / 2f;
        float cy = (height - 1) / 2f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = cx == 0 ? 0 : (x - cx) / cx;
                float dy = cy == 0 ? 0 : (y - cy) / cy;
                float keep = 1 - strength * (dx * dx + dy * dy) / 2;
                int p = pixels[y * width + x];
                pixels[y * width + x] = Color.argb(Color.alpha(p), SubFilter.clamp(Color.red(p) * keep),
                        SubFilter.clamp(Color.green(p) * keep), SubFilter.clamp(Color.blue(p) * keep));
            }
        }
    }
}
