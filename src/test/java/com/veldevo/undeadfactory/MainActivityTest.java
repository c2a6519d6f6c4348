/*
 * Tests MainActivity end to end under Robolectric: lifecycle calls, frames, the back key, text
 * entry, orientation, touches and time changes, all checked through the calls the game logs. Text
 * entry uses two helpers in a fixed order. showEditText starts EditTextActivity and stops the game
 * activity, as the covering activity does. returnFrom then hands its result back and restarts the
 * game activity. A new Game made partway through a test reads only calls logged after that point.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

public class MainActivityTest extends GameTestBase {
    @Test
    public void startFramesAndStopReachTheGame() throws Exception {
        // The manifest's application class is the one Robolectric started.
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        game.await("onResume()");
        // As in a new process, the update loop has timed no frame yet: the first one takes no time.
        Field clock = UpdateTask.class.getDeclaredField("runCorePrevStartTime");
        clock.setAccessible(true);
        clock.setLong(null, 0);
        frames(3);
        String first = game.await("Update(");
        // The first Update's first argument, up to its comma, must be below 1.
        assertTrue(first, Float.parseFloat(first.substring("Update(".length(), first.indexOf(','))) < 1);
        assertTrue(game.calls().contains("onRenderStart()"));
        controller.pause().stop().destroy();
        game.await("onDestroy()");
        // The pause and stop of this whole run each reach the game exactly once.
        assertEquals(1, game.count("onPause()"));
        assertEquals(1, game.count("onStop()"));
        assertFalse(MainActivity.isRunning);
    }

    @Test
    public void restartAfterStopResumesTheGameAndItsFrames() {
        frames(1);
        // A full stop and restart; onResume counts twice, once from setup and once here.
        controller.pause().stop().restart().start().resume();
        game.await("onRestart()");
        assertEquals(2, game.count("onResume()"));
        // Starts reading at the log's current end, so only an Update after the restart satisfies
        // the await.
        Game afterRestart = new Game();
        frames(2);
        afterRestart.await("Update(");
    }

    @Test
    public void backKeyGoesToTheGameAndAppFinishQuits() {
        activity.onBackPressed();
        game.await("onBackPressed()");
        // The back key only goes to the game; the activity finishes when appFinish runs on the
        // main looper.
        assertFalse(activity.isFinishing());
        rootView.appFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Starts EditTextActivity as the game asks, and answers it and its intent. */
    private ActivityController<EditTextActivity> showEditText(String text) {
        rootView.showEditText(text, 4, false);
        assertTrue(activity.isTextInputting());
        // Runs the main looper through 100 ms of its clock before looking for the started
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditTextActivity.INTENT_RET_CODE, started.requestCode);
        // EditTextActivity covers the game.
        controller.pause().stop();
        return Robolectric.buildActivity(EditTextActivity.class, started.intent).setup();
    }

    private void returnFrom(ActivityController<EditTextActivity> edit) {
        ShadowActivity shadow = shadowOf(edit.get());
        assertTrue(edit.get().isFinishing());
        shadowOf(activity).receiveResult(new Intent(activity, EditTextActivity.class), shadow.getResultCode(), shadow.getResultIntent());
        controller.restart().start().resume();
    }

    @Test
    public void textEntryWithDoneReturnsTheNormalisedTextAndTheGameGoesOn() {
        frames(1);
        ActivityController<EditTextActivity> edit = showEditText("abcdef");
        MyEditText field = edit.get().findViewById(R.id.editText);
        // Only the first 4 characters are shown, matching the 4 passed to showEditText.
        assertEquals("abcd", field.getText().toString());
        field.setText("Ａ１☺");
        // Full-width letters and digits come back as ASCII and the emoji as "*", as the await
        // below expects.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        returnFrom(edit);
        game.await("onEditTextReturn(\"A1*\")");
        assertFalse(activity.isTextInputting());
        // The update thread survived the text input: frames still reach the game.
        Game after = new Game();
        frames(2);
        after.await("Update(");
        // The return from text entry restarts and resumes the activity, yet the game still has
        // only one onResume.
        assertEquals(1, game.count("onResume()"));
    }

    @Test
    public void textEntryWithBackIsCancelled() {
        ActivityController<EditTextActivity> edit = showEditText("abc");
        MyEditText field = edit.get().findViewById(R.id.editText);
        // Back pressed in the field cancels the entry, so the game gets no onEditTextReturn.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit.get()).getResultCode());
        returnFrom(edit);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, game.count("onEditTextReturn"));
    }

    @Test
    public void orientationChangeIsKeptAndReportedAfterTheSurfaceChanges() {
        frames(1);
        // The game asks for a turn: landscape is requested and kept as 1, and the view stays in
        // its changing state until the surface changes.
        rootView.callOrientationChange();
        shadowOf(Looper.getMainLooper()).idle();
        game.await("onBeforeScreenRotate()");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(1, rootView.getSaveOrientation());
        assertTrue(rootView.isOrientationChanging());
        // The device turns.
        RuntimeEnvironment.setQualifiers("+land");
        // A surface with swapped width and height ends the change and reports the kept value 1 to
        // the game.
        rootView.onSurfaceChanged(null, 1920, 1080);
        game.await("onScreenRotated(1)");
        assertFalse(rootView.isOrientationChanging());
        // EditTextActivity reads the same kept orientation.
        Intent intent = new Intent(activity, EditTextActivity.class).putExtra("key_text", "").putExtra("key_hint", "name");
        EditTextActivity edit = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, edit.getRequestedOrientation());
    }

    @Test
    public void touchesReachUpdateOnePerFrameWithThePinchScale() {
        frames(1);
        long t = 0;
        rootView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100; at[0].y = 200; at[1].x = 200; at[1].y = 200;
        // A second finger at (200, 200), with index 1 shifted into the action; the two fingers are
        // 100 apart.
        rootView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Of two moves that wait for the same frame, the game gets the later one.
        at[1].x = 250;
        rootView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        at[1].x = 300;
        // This move replaces the 250 move still waiting, so the fingers are now 200 apart.
        rootView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Four frames: the down, the pointer down, the merged move, and a frame with no touch.
        frames(4);
        game.await("Update(");
        // The first finger's y reaches the game shifted by the window offset.
        int y = 200 - rootView.getWindowOffsetY();
        String calls = String.join("\n", game.calls());
        assertTrue(calls, calls.contains(", 0, 0, 100, " + y + ", 1, 1, 0, 0)"));
        assertTrue(calls, calls.contains(", 5, 1, 100, " + y + ", 1, 2, 200, 200)"));
        // The move frame carries 2 where the others carry 1: its 200 span over the 100 of the last
        // two-finger frame.
        assertTrue(calls, calls.contains(", 2, 0, 100, " + y + ", 2, 2, 300, 200)"));
        assertFalse(calls, calls.contains(", 250, 200)"));
        // A frame without a touch reports -1 for action and pointer id.
        assertTrue(calls, calls.contains(", -1, -1, 0, " + (-rootView.getWindowOffsetY()) + ", 1, 0, 0, 0)"));
    }

    @Test
    public void timeChangeReachesTheGameOnTheNextFrame() {
        frames(1);
        // The broadcast is handled on the main looper, and the game hears of it only on a later
        // frame.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        frames(2);
        game.await("onTimeChanged()");
    }
}
