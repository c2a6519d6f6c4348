package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifecycleTest extends GameTestBase {
    @Test
    public void startFramesAndStopReachTheGame() {
        game.await("onResume()");
        frames(3);
        game.await("Update(");
        assertTrue(game.calls().contains("onRenderStart()"));
        controller.pause().stop().destroy();
        game.await("onDestroy()");
        assertEquals(1, game.count("onPause()"));
        assertEquals(1, game.count("onStop()"));
    }
}
