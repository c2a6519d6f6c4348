package com.veldevo.undeadfactory;

import org.junit.Test;

/**
 * The start of the program (see the README): MainActivity is launched through the manifest and
 * resumed, a GL thread's part is played while the update thread runs, then the activity is paused,
 * stopped and destroyed; what the stand-in game received is printed.
 */
public class Start extends GameTestBase {
    @Test
    public void run() {
        game.await("onResume()");
        frames(5);
        game.await("Update(");
        controller.pause().stop().destroy();
        game.await("onDestroy()");
        for (String call : game.calls()) {
            System.out.println("game received: " + call);
        }
    }
}
