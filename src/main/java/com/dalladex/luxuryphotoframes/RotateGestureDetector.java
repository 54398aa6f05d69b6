/*
 * Tracks the angle, in degrees, of the line from pointer 0 to pointer 1, using NaN when there is
 * no such line. It reports the signed change between consecutive move events to the listener,
 * which reads it through getRotationDegreesDelta.
 */
package com.dalladex.luxuryphotoframes;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Follows the line through the first two pointers and reports each turn of it to the listener.
 */
public class RotateGestureDetector {
    private final SimpleOnRotateGestureListener mListener;
    private float mAngle = Float.NaN;
    private float mRotationDegreesDelta;

    public RotateGestureDetector(Context context, SimpleOnRotateGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // With fewer than two pointers, or while one goes up, there is no line to follow.
        float angle = event.getPointerCount() < 2 || action == MotionEvent.ACTION_POINTER_UP ? Float.NaN
                : (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
        // Both angles must exist, so the event that adds or drops the second finger only sets a
        // base. For example, going from 170 to -170 crosses the ±180 seam: (170 + 170 + 540) % 360
        // - 180 = -20, a 20-degree clockwise step rather than 340. The +540 keeps the left side of
        // % positive.
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(mAngle) && !Float.isNaN(angle)) {
            // Screen y grows downwards, so a counter-clockwise turn lowers the angle.
            mRotationDegreesDelta = (mAngle - angle + 540) % 360 - 180;
            mListener.onRotate(this);
        }
        mAngle = angle;
        return true;
    }

    /** The degrees that the line turned since the last event, positive for counter-clockwise. */
    public float getRotationDegreesDelta() {
        return mRotationDegreesDelta;
    }

    public static class SimpleOnRotateGestureListener {
        public boolean onRotate(RotateGestureDetector detector) {
            return false;
        }
    }
}
