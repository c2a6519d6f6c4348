/*
 * Delays a call to Sound.start by a number of milliseconds. run polls the clock every 3 ms on its
 * own thread, calls start once the wait has passed, and then returns. finish, called from another
 * thread, ends the loop before that happens.
 */
package com.veldevo.undeadfactory.audio;

import java.io.Serializable;

public class BGMStartTimer implements Runnable, Serializable {
    private long startTime = 0;
    private int waitTime = 0;
    private int status = 0;
    private volatile boolean goon = true;
    private Sound sound;

    private static final int STATUS_WAIT = 0;
    private static final int STATUS_FINISHED = 1;

    public BGMStartTimer(int waitTime, Sound sound) {
        this.waitTime = waitTime;
        // The wait is measured from construction, not from when run begins.
        this.startTime = System.currentTimeMillis();
        this.sound = sound;
        status = STATUS_WAIT;
    }
    
    /**
     * 更新終了
     */
    public void finish() {
        goon = false;
    }

    /**
     * 更新
     */
    private void update() {
        if (status == STATUS_WAIT) {
            // Example: with waitTime 500, start fires on the first poll after more than 500 ms
            // have passed.
            if ((System.currentTimeMillis() - startTime) > waitTime) {
                sound.start();
                status = STATUS_FINISHED;
            }
        }
    }

    @Override
    public void run() {
        while (status == STATUS_WAIT) {
            if (goon) {
                update();
                try {
                    Thread.sleep(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
    }
}
