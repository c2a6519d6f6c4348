/*
 * Alternates the update thread with a second party in strict turns: update starts with one permit
 * so the update step goes first, notifyUpdateEnded hands over through swap, and notifySwapEnded
 * hands back.
 */
package com.veldevo.undeadfactory;

import java.util.concurrent.Semaphore;

public class SmartSemaphore {
    private Semaphore update = new Semaphore(1);
    private Semaphore swap = new Semaphore(0);
    private static SmartSemaphore self = new SmartSemaphore();

    public static SmartSemaphore get(){
        return self;
    }

    public void waitUntilSwapEnded() throws InterruptedException {
        update.acquire();
    }

    public void waitUntilUpdateEnded() {
        try {
            swap.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void notifySwapEnded() {
        update.release();
    }

    public void notifyUpdateEnded() {
        swap.release();
    }
}
