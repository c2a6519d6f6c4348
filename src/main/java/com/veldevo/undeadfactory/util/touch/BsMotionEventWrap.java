package com.veldevo.undeadfactory.util.touch;

import android.view.MotionEvent;

/**
 * A copy of one MotionEvent, kept after the framework recycles the event. NONE says that no touch
 * arrived.
 */
public class BsMotionEventWrap {
    public static final int ACTION_NONE = -1;
    static final BsMotionEventWrap NONE = new BsMotionEventWrap();

    private final int action;
    private final int pointerId;
    private final float[] xs;
    private final float[] ys;

    private BsMotionEventWrap() {
        action = ACTION_NONE;
        pointerId = -1;
        xs = new float[0];
        ys = new float[0];
    }

    BsMotionEventWrap(MotionEvent event) {
        action = event.getActionMasked();
        pointerId = event.getPointerId(event.getActionIndex());
        xs = new float[event.getPointerCount()];
        ys = new float[xs.length];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
    }

    public int getAction() {
        return action;
    }

    public int getPointerId() {
        return pointerId;
    }

    public float getX() {
        return getMultiX(0);
    }

    public float getY() {
        return getMultiY(0);
    }

    public int getPointerCount() {
        return xs.length;
    }

    /** The position of the pointer at this index, 0 where there is none. */
    public float getMultiX(int index) {
        return index < xs.length ? xs[index] : 0;
    }

    public float getMultiY(int index) {
        return index < ys.length ? ys[index] : 0;
    }

    /** The distance between the first two pointers, 0 with fewer than two. */
    float span() {
        if (xs.length < 2) {
            return 0;
        }
        return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
    }
}
