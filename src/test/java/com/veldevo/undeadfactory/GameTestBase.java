package com.veldevo.undeadfactory;

import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts MainActivity as Android does and plays the GL thread's part; the game is libZombie's
 * stand-in, whose calls Game reads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected Game game;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected RootView rootView;

    @Before
    public void startGame() {
        // The device's media player knows every sound file as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        game = new Game();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        rootView = (RootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @After
    public void stopGame() {
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Plays frames until the game receives a call starting with prefix, and answers it. */
    protected String frameUntil(String prefix) {
        return game.await(prefix, () -> frames(1));
    }

    /** The GL thread's part: the first surface change, then frames while the update thread runs. */
    protected void frames(int count) {
        if (!rootView.isSurfaceFirstChanged()) {
            rootView.onSurfaceChanged(null, 1080, 1920);
        }
        for (int i = 0; i < count; i++) {
            rootView.onDrawFrame(null);
        }
    }
}
