/*
 * Turns raw touch events into translations from one event to the next. onTouchEvent works out the
 * mean of the pointers still down, and on a move it stores the change since the previous event in
 * a shared PointF. It then calls onMove, where the listener reads that change through
 * getFocusDelta.
 */
package com.dalladex.luxuryphotoframes;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Follows the focus, the mean position of the pointers down, and reports each move of it to the
 * listener.
 */
public class MoveGestureDetector {
    private final SimpleOnMoveGestureListener mListener;
    /**
     * One PointF is reused for every event, so a listener that keeps it will see it change on the
     * next move.
     */
    private final PointF mFocusDelta = new PointF();
    private PointF mFocus;

    public MoveGestureDetector(Context context, SimpleOnMoveGestureListener listener) {
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        PointF focus = focus(event);
        // mFocus is null only before the first event, so that event sets a base and reports
        // nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mFocus != null) {
            mFocusDelta.set(focus.x - mFocus.x, focus.y - mFocus.y);
            mListener.onMove(this);
        }
        // A pointer going down or up moves the mean at once; that jump is not a move.
        mFocus = focus;
        return true;
    }

    /** How far the focus moved since the last event. */
    public PointF getFocusDelta() {
        return mFocusDelta;
    }

    /** The mean of the pointers that stay down after this event. */
    private static PointF focus(MotionEvent event) {
        // Index -1 matches no pointer, so every pointer counts except the one lifting; with
        // fingers at x 100 and 300 and the second lifting, the focus becomes 100 rather than 200.
        int leaving = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0;
        float y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != leaving) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        // count is at least 1 here, since ACTION_POINTER_UP comes only while two or more pointers
        // are down.
        return new PointF(x / count, y / count);
    }

    public static class SimpleOnMoveGestureListener {
        public boolean onMove(MoveGestureDetector detector) {
            return false;
        }
    }
}
