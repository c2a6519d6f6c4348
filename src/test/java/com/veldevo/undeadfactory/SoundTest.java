/*
 * Tests RootView's sound calls: loading the BGM and effect groups, playing and fading out BGM,
 * pausing and resuming it, and effect rate limits and volumes. The state the calls leave is read
 * directly from SoundManager.get() and from SE's static soundPool. A stopped BGM keeps playing
 * while it fades, so awaitStopped polls on wall-clock time.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.os.Looper;

import com.veldevo.undeadfactory.audio.BGM;
import com.veldevo.undeadfactory.audio.SE;
import com.veldevo.undeadfactory.audio.SoundManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

public class SoundTest extends GameTestBase {
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the BGM stops playing, for at most five seconds. */
    private static void awaitStopped(BGM bgm) throws InterruptedException {
        // The wait is bounded by real time, not looper time. It returns quietly on timeout and
        // leaves the check to the caller's assertFalse.
        long end = System.currentTimeMillis() + 5000;
        while (bgm.isPlaying() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void soundGroupsReportWhenRegistered() {
        // One group at a time: Robolectric's SoundPool is not safe for loads from two threads.
        rootView.loadBGM();
        game.await("onLoadBGMFinished()");
        rootView.loadSEVillage();
        game.await("onLoadSoundVillageFinished()");
        rootView.loadSEBattle();
        game.await("onLoadSoundBattleFinished()");
        // Loading asks the game for the path of each file, here one BGM file and one effect file.
        assertTrue(game.calls().contains("getFilePath(\"bgm_007.ogg\")"));
        assertTrue(game.calls().contains("getFilePath(\"me_002.wav\")"));
    }

    @Test
    public void bgmPlaysAndItsFadeOutEndsIt() throws Exception {
        rootView.loadBGM();
        game.await("onLoadBGMFinished()");
        // The second argument is the key under which the track sits in bgmTrack, as the get(1)
        // below shows.
        rootView.playBGM(0, 1);
        idle();
        BGM bgm = SoundManager.get().bgmTrack.get(1);
        assertTrue(bgm.isPlaying());

        rootView.stopBGM(1);
        idle();
        assertTrue("the fade-out has just begun", bgm.isPlaying());
        awaitStopped(bgm);
        assertFalse(bgm.isPlaying());
        // The fade ends at volume 0.
        assertEquals(0.0f, bgm.getCurrentVolume(), 0);

        rootView.playBGM(0, 1);
        idle();
        assertTrue(bgm.isPlaying());

        // A volume change queued behind the release finds no player and does nothing.
        bgm.release();
        bgm.setCurrentVolume(0.5f);
        idle();
        assertFalse(bgm.isPlaying());
    }

    @Test
    public void pausedBgmResumesAndStoppedBgmDoesNot() throws Exception {
        rootView.loadBGM();
        game.await("onLoadBGMFinished()");
        rootView.playBGM(2, 3);
        idle();
        BGM bgm = SoundManager.get().bgmTrack.get(3);
        // Unlike stopBGM, this stop takes effect at once, without awaitStopped, and resumeLastBGM
        // can restart the track.
        rootView.stopBGMOnPause();
        idle();
        assertFalse(bgm.isPlaying());
        rootView.resumeLastBGM();
        idle();
        assertTrue(bgm.isPlaying());

        rootView.stopAllBGM();
        idle();
        awaitStopped(bgm);
        rootView.resumeLastBGM();
        idle();
        assertFalse(bgm.isPlaying());
        // After stopAllBGM the track's entry is gone from bgmTrack, and resume has nothing to
        // restart.
        assertNull(SoundManager.get().bgmTrack.get(3));
    }

    @Test
    public void effectsPlayAtMostOncePerIntervalAndFollowTheVolume() throws Exception {
        rootView.loadSEVillage();
        game.await("onLoadSoundVillageFinished()");
        Field field = SE.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        // soundPool is static, hence get(null); clearPlayed drops the playbacks recorded while
        // loading.
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(null));
        pool.clearPlayed();

        rootView.playSE(1, 1, 1, 1, -1);
        // Played again within 60000 ms of the first, the effect is dropped, so only one playback
        // is recorded.
        rootView.playSE(1, 1, 1, 1, 60000);
        idle();
        assertEquals(1, pool.getResourcePlaybacks(R.raw.se_001).size());

        // Volume 0 for kind 1 silences effects, so the play below records nothing.
        rootView.changeSoundVolume(1, 0);
        rootView.playSE(1, 1, 1, 1, -1);
        idle();
        assertEquals(1, pool.getResourcePlaybacks(R.raw.se_001).size());

        rootView.changeSoundVolume(1, 0.5f);
        rootView.playSE(1, 1, 0.5f, 1, -1);
        rootView.playSE(500, 1, 1, 1, -1);
        idle();
        assertEquals(2, pool.getResourcePlaybacks(R.raw.se_001).size());
        ShadowSoundPool.Playback last = pool.getResourcePlaybacks(R.raw.se_001).get(1);
        assertEquals(0.5f, last.leftVolume, 0.001);
        // With a setting of 0.5 and a third argument of 0.5, left is 0.5 and right is 0.25, that
        // is 0.5 × 0.5.
        assertEquals(0.25f, last.rightVolume, 0.001);

        rootView.changeSoundVolume(0, 0.25f);
        idle();
        assertEquals(0.25f, SoundManager.get().getBGMVolume(), 0);
        // Sets the effect volume back to 1 for the tests that follow.
        rootView.changeSoundVolume(1, 1);
        idle();
    }
}
