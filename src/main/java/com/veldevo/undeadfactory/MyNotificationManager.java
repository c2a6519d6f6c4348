/*
 * Posts and clears this app's notifications through the system NotificationManager.
 */
package com.veldevo.undeadfactory;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class MyNotificationManager {
    private static int notificationID = 100;

    public static void publishNotification(Context context, Notification notification, int id, boolean flag) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only with flag true and id 0 is the shared counter used: it advances before posting, so
        // the first such ID is 101. Otherwise id is used as given, and posting again with an
        // existing id replaces that notification.
        if (flag && id == 0) {
            notificationID++;
            manager.notify(notificationID, notification);
            return;
        }
        manager.notify(id, notification);
    }

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static int getNotificationIcon() {
        return R.drawable.push_icon;
    }
}
