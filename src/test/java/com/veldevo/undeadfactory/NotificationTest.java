/*
 * Tests push messages and local notification timers against a running game. push delivers an
 * intent to FCMMessageService as Firebase would and then runs the main looper. message builds a
 * topic message from alternating key and value strings, and posted reads back a notification by
 * its id. Chat pushes reach the game directly, while other pushes and fired timers become
 * notifications that open MainActivity.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.veldevo.undeadfactory.fcm.FCMManager;
import com.veldevo.undeadfactory.fcm.FCMMessageService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class NotificationTest extends GameTestBase {
    private void push(Intent message) {
        Robolectric.buildService(FCMMessageService.class, message).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent message(String... fields) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "/topics/undeadfactory");
        // Fields pair up as key, value; an odd count would read past the end of the array.
        for (int i = 0; i < fields.length; i += 2) {
            intent.putExtra(fields[i], fields[i + 1]);
        }
        return intent;
    }

    private Notification posted(int id) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void chatPushesReachTheRunningGame() {
        // Mode 101 goes to the game as clan chat and 102 as global chat, without posting a
        // notification.
        push(message("mode", "101", "body", "clan says hi"));
        game.await("onClanChatNotified(\"clan says hi\")");
        push(message("mode", "102", "body", "world says hi"));
        game.await("onGlobalChatNotified(\"world says hi\")");
    }

    @Test
    public void otherPushesArePostedAsNotificationsThatOpenTheGame() {
        // A push of type 1 with subject, body and url is read back as notification 1.
        push(message("type", "1", "subject", "News", "body", "The event starts", "url", "https://news.example/1"));
        Notification notification = posted(1);
        assertEquals("News", shadowOf(notification).getContentTitle().toString());
        assertEquals("The event starts", shadowOf(notification).getContentText().toString());
        assertEquals(activity.getString(R.string.default_notification_channel_id), notification.getChannelId());
        // Tapping the notification opens MainActivity with the push's url as an extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("https://news.example/1", opens.getStringExtra("url"));
        assertEquals(0, game.count("onClanChatNotified"));
    }

    @Test
    public void theRegistrationTokenAndNewTokensReachFcmManager() {
        String[] token = new String[1];
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(t -> token[0] = t);
        // Registration finishes asynchronously, so this waits until FCMManager holds the token
        // Firebase reports.
        Game.until(() -> FCMManager.getRegistrationID().equals(token[0]), () -> { });
        assertEquals(token[0], FCMManager.getRegistrationID());
        assertTrue(FCMManager.isRegistrationCompleted());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("undeadfactory"));

        // A new-token event replaces the kept registration id.
        push(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "new-token"));
        assertEquals("new-token", FCMManager.getRegistrationID());
    }

    @Test
    public void aTimerWhoseAlarmFiresPostsItsMessage() {
        rootView.setNotificationTimer(3, "Your zombies are ready", 60000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm is set 60000 ms ahead; 50000 leaves room for time spent before this check.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 50000);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        // The fired timer posts its message under the timer's id, 3.
        Notification notification = posted(3);
        assertEquals("Your zombies are ready", shadowOf(notification).getContentText().toString());
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancellingRemovesEveryTimer() {
        rootView.setNotificationTimer(1, "a", 1000);
        rootView.setNotificationTimer(2, "b", 2000);
        rootView.setNotificationTimer(2, "c", 3000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Three alarms, although id 2 was set twice: setting an id again adds an alarm rather than
        // replacing one.
        assertEquals(3, alarms.getScheduledAlarms().size());
        rootView.cancelLocalNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());

        // A timer set before the program closes is cancelled by the next run's RootView.
        rootView.setNotificationTimer(8, "Daily bonus", 3600000);
        controller.pause().stop().destroy();
        // startGame builds a fresh activity and Game; the alarm set before the close is still
        // scheduled, and the new RootView's cancel removes it.
        startGame();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        rootView.cancelLocalNotification();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
