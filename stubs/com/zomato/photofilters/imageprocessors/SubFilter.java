// Stand-in for the photo filter library's SubFilter (the library is not served by Maven Central,
// and its work is native code): one step of a Filter, done in Java on the ARGB pixels in place.
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /**
     * Works on a pixel array here; the real interface's process takes and returns a Bitmap.
     */
    void process(int[] pixels, int width, int height);

    /** Keeps a colour level in 0 to 255. */
    static int clamp(float level) {
        return Math.max(0, Math.min(255, Math.round(level)));
    }
}
