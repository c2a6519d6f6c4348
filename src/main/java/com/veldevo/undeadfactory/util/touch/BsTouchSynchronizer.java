package com.veldevo.undeadfactory.util.touch;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.ArrayDeque;

/**
 * Hands touches from the UI thread to the update thread, one a frame in the order they came. A
 * move replaces a move still waiting, so the game never lags behind the finger.
 */
public class BsTouchSynchronizer {
    private final ArrayDeque<BsMotionEventWrap> pending = new ArrayDeque<>();
    private BsMotionEventWrap current = BsMotionEventWrap.NONE;
    private float lastSpan = 0;
    private float scale = 1;

    public BsTouchSynchronizer(Activity activity) {
    }

    /** UI thread. */
    public void notifyTouchEvent(MotionEvent event) {
        BsMotionEventWrap wrap = new BsMotionEventWrap(event);
        synchronized (pending) {
            BsMotionEventWrap last = pending.peekLast();
            if (last != null && last.getAction() == MotionEvent.ACTION_MOVE && wrap.getAction() == MotionEvent.ACTION_MOVE
                    && last.getPointerCount() == wrap.getPointerCount()) {
                pending.pollLast();
            }
            pending.addLast(wrap);
        }
    }

    /**
     * Update thread: takes the touch for this frame. The scale is the change of the distance
     * between two pointers since the last frame that had two, 1 otherwise.
     */
    public void startFrame() {
        synchronized (pending) {
            BsMotionEventWrap next = pending.pollFirst();
            current = next != null ? next : BsMotionEventWrap.NONE;
        }
        float span = current.span();
        scale = (span > 0 && lastSpan > 0) ? span / lastSpan : 1;
        if (current != BsMotionEventWrap.NONE) {
            lastSpan = span;
        }
    }

    public BsMotionEventWrap getTouchEvent() {
        return current;
    }

    public float getScale() {
        return scale;
    }

    public void endFrame() {
        current = BsMotionEventWrap.NONE;
        scale = 1;
    }
}
