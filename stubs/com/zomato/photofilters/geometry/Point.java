// Stand-in for the photo filter library's Point (the library is not served by Maven Central, and
// its work is native code): a point of a tone curve, input level x to output level y, 0 to 255.
package com.zomato.photofilters.geometry;

public class Point {
    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
