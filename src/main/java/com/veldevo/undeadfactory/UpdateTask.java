/*
 * Runs the per-frame update loop on its own thread: each turn waits for its slot from
 * SmartSemaphore, runs one update once the surface has had its first change, then hands the turn
 * back. A frame measures elapsed time, tracks a fixed 1/30 s game tick, polls the connection
 * manager and touch synchronizer, runs tasks queued from other threads through AddTask, and passes
 * everything to native PlatformWrapper.Update. Timing and the task queue are static, so every
 * instance shares them.
 */
package com.veldevo.undeadfactory;

import com.veldevo.undeadfactory.util.touch.BsMotionEventWrap;
import com.veldevo.undeadfactory.util.touch.BsTouchSynchronizer;

import java.util.ArrayList;
import java.util.List;

public class UpdateTask implements Runnable {
    private static final int FPS = 30;
    /**
     * One thirtieth of a second in nanoseconds, rounded up.
     */
    private static final long GAME_DELTA_NS = 33333334L;
    private static final List<Runnable> listeners = new ArrayList<Runnable>();
    private final List<Runnable> localListeners = new ArrayList<Runnable>();
    private final RootView rootView;
    private static long runCorePrevStartTime = 0;
    private static int runCoreFrames = 0;
    private static long gameDeltaCounter = 0;
    /**
     * Set from other threads; the next frame calls onTimeChanged once and clears it.
     */
    public static boolean timeChanged = false;

    public UpdateTask(RootView rootView) {
        this.rootView = rootView;
    }

    private void runCore() {
        long time = System.nanoTime();
        // On the first call runCorePrevStartTime is still 0; that frame reports no elapsed time.
        long delta = runCorePrevStartTime == 0 ? 0 : time - runCorePrevStartTime;
        // Nanoseconds to seconds, e.g. a 16,000,000 ns delta gives 0.016.
        float localElapsed = (float) (delta * 1.0e-9);
        boolean ticked = false;
        gameDeltaCounter += delta;
        runCorePrevStartTime = time;
        // The remainder carries over, e.g. a counter of 40,000,000 ticks and keeps 6,666,666, so
        // at most one tick is reported per frame however long the gap.
        if (gameDeltaCounter >= GAME_DELTA_NS) {
            ticked = true;
        }
        if (ticked) {
            gameDeltaCounter = (gameDeltaCounter % GAME_DELTA_NS);
        }

        rootView.getConnectionManager().update();
        // Touch state is sampled between startFrame and endFrame, so this frame uses one
        // consistent event and scale.
        BsTouchSynchronizer synchronizer = rootView.getTouchSynchronizer();
        synchronizer.startFrame();
        BsMotionEventWrap bsMotionEventWrap = synchronizer.getTouchEvent();
        float scale = synchronizer.getScale();
        synchronizer.endFrame();

        if (timeChanged) {
            PlatformWrapper.onTimeChanged();
            timeChanged = false;
        }

        //  AddTask で登録された処理を実行
        synchronized (listeners) {
            // Queued tasks are moved to a local list under the lock and run outside it, so AddTask
            // never waits on a running task and tasks queued meanwhile run in the next frame.
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++) {
                    localListeners.add(listeners.get(i));
                }
                listeners.clear();
            }
        }
        // ローカルリストを回す
        if (localListeners.size() > 0) {
            for (int i = 0, n = localListeners.size(); i < n; i++) {
                localListeners.get(i).run();
            }
            localListeners.clear();
        }

        // The first pointer's coordinates are shifted by the window offset into surface space; the
        // second pointer's coordinates are passed unshifted.
        PlatformWrapper.Update(localElapsed, ticked, bsMotionEventWrap.getAction(), bsMotionEventWrap.getPointerId(), bsMotionEventWrap.getX() - rootView.getWindowOffsetX(), bsMotionEventWrap.getY() - rootView.getWindowOffsetY(), scale, bsMotionEventWrap.getPointerCount(), bsMotionEventWrap.getMultiX(1), bsMotionEventWrap.getMultiY(1));
    }

    @Override
    public void run() {
        if (BsLog.isEnable())
            BsLog.logi(this.getClass().getSimpleName(), "update thread " + Thread.currentThread().getId() + " started");
        // setEnv runs on this thread before the loop, ahead of any Update call.
        PlatformWrapper.setEnv();
        try {
            while (true) {
                // Blocks until the other side returns the turn; the turn is handed back even when
                // the surface is not ready, so the other side is not left waiting.
                SmartSemaphore.get().waitUntilSwapEnded();
                if (rootView.isSurfaceFirstChanged()) {
                    runCore();
                }
                SmartSemaphore.get().notifyUpdateEnded();
            }
        } catch (final InterruptedException e) {
            // Interruption while waiting is the only way out of the loop.
            e.printStackTrace();
        }

        if (BsLog.isEnable())
            BsLog.logi(this.getClass().getSimpleName(), "update thread " + Thread.currentThread().getId() + " finished");
    }

    /**
     * Callable from any thread; the runnable runs on the update thread during the next frame that
     * has the surface ready.
     */
    public static void AddTask(Runnable runnable) {
        synchronized (listeners) {
            listeners.add(runnable);
        }
    }
}
