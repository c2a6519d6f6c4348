package com.veldevo.undeadfactory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the stand-in game received: the lines libZombie appended to ZOMBIE_LOG since this object
 * was made.
 */
final class Game {
    private static final String LOG = System.getenv("ZOMBIE_LOG");
    private final long start;

    Game() {
        start = new java.io.File(LOG).length();
    }

    /** The calls received so far, without the "Zombie: " prefix. */
    List<String> calls() {
        List<String> calls = new ArrayList<>();
        try (RandomAccessFile file = new RandomAccessFile(LOG, "r")) {
            file.seek(Math.min(start, file.length()));
            byte[] bytes = new byte[(int) (file.length() - file.getFilePointer())];
            file.readFully(bytes);
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                if (line.startsWith("Zombie: ")) {
                    calls.add(line.substring("Zombie: ".length()));
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return calls;
    }

    /** How many received calls start with prefix. */
    int count(String prefix) {
        int n = 0;
        for (String call : calls()) {
            if (call.startsWith(prefix)) n++;
        }
        return n;
    }

    /** Runs the main looper until a call starting with prefix arrives, and answers it. */
    String await(String prefix) {
        return await(prefix, () -> { });
    }

    /** The same, running round (the game's own work, e.g. a frame) before each look. */
    String await(String prefix, Runnable round) {
        String[] found = new String[1];
        if (until(() -> {
            for (String call : calls()) {
                if (call.startsWith(prefix)) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        }, round)) {
            return found[0];
        }
        List<String> received = new ArrayList<>();
        for (String call : calls()) {
            if (!call.matches("(Update|Swap|Render|onRenderStart)\\(.*")) received.add(call);
        }
        fail("the game never received " + prefix + "; besides frames it received " + received);
        return null;
    }

    /**
     * Runs round and then the main looper until done holds, for at most ten seconds; answers
     * whether it came to hold.
     */
    static boolean until(BooleanSupplier done, Runnable round) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            round.run();
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
