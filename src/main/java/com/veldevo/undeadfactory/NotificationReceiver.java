/*
 * Turns each received broadcast into a notification that opens MainActivity when tapped: the
 * requestCode and message extras become the notification ID and its text, and the notification is
 * built on the default channel with the app icons and auto-cancel.
 */
package com.veldevo.undeadfactory;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent alarmIntent) {
        // Defaults to 0 when absent; the same value is the PendingIntent request code and the
        // notification ID, so broadcasts with equal codes replace each other's notification.
        int req = alarmIntent.getIntExtra("requestCode", 0);
        String msg = alarmIntent.getStringExtra("message");

        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction("intent_action");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses an existing PendingIntent for the same request code and
        // intent and refreshes its extras instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, req, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        String notificationChannelID = context.getString(R.string.default_notification_channel_id);
        Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notificationChannelID);
        builder.setContentTitle("Undead Factory");    // Notificationのタイトルを設定 (1行目)
        builder.setContentText(msg);                  // Notificationのメッセージを設定 (2行目)

        builder.setSmallIcon(MyNotificationManager.getNotificationIcon());
        builder.setLargeIcon(large_icon);
        builder.setAutoCancel(true);
        builder.setDefaults( NotificationCompat.DEFAULT_ALL );
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingIntent);
        builder.setChannelId(notificationChannelID);

        Notification notification = builder.build();

        // Passing false bypasses the counter, so req is used as the ID directly, even when it is
        // 0.
        MyNotificationManager.publishNotification(context, notification, req, false);
    }
}
