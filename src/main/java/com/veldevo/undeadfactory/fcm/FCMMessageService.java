/*
 * Receives Firebase messages and either hands live chat notices to the running game or posts a
 * system notification that opens MainActivity. Data messages are checked against the chat branch
 * first. Any data message that branch does not consume becomes a notification carrying its fields
 * as intent extras. Messages with only a notification part get a plain intent. New tokens are
 * pushed into FCMManager so that getRegistrationID reflects the latest one.
 */
package com.veldevo.undeadfactory.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;
import com.veldevo.undeadfactory.PlatformWrapper;
import com.veldevo.undeadfactory.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMMessageService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessageService";

    @Override
    public void onNewToken(String token) {
        BsLog.logd(TAG, "FCM onNewToken token: " + token);
        // Called when Firebase issues or rotates the token; storing it here keeps FCMManager
        // current even if its own lookup has not returned.
        FCMManager.setRegistrationID(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        BsLog.logd(TAG, "FCM onMessageReceived From: " + remoteMessage.getFrom());

        // メッセージにデータが含まれているか確認します。
        if (remoteMessage.getData().size() > 0) {
            BsLog.logd(TAG, "FCM Message data payload: " + remoteMessage.getData());
            final Map<String, String> data = remoteMessage.getData();
            // アプリ起動中のチャット通知はゲーム側へ渡す
            if (data.containsKey("mode") && MainActivity.isRunning && !MainActivity.isPausing) {
                String mode = data.get("mode");
                if (data.containsKey("body")) {
                    switch (mode) {
                        case "101":
                            PlatformWrapper.onClanChatNotified(data.get("body"));
                            return;
                        case "102":
                            PlatformWrapper.onGlobalChatNotified(data.get("body"));
                            return;
                    }
                }
            }

            final String subject = data.get("subject");
            final String body = data.get("body");
            final String url = data.get("url");
            final String userId = data.get("user_id");
            final String type = data.get("type");
            final String fcmId = data.get("fcm_id");
            final String appVersion = data.get("app_version");

            // A data message needs a type and at least a subject or a body. For example, a type
            // with only a body passes, and the title then falls back to the app name.
            if (type == null || (subject == null && body == null)) {
                BsLog.loge(TAG, "FCM onMessageReceived DATA NONE type=" + type + " : subject=" + subject + " : body=" + body);
                return;
            }

            final Intent intent = new Intent(this, MainActivity.class);
            // The service has no activity task of its own, so the launch intent asks for a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // MainActivity receives these extras when the notification is tapped, and keys absent
            // from the message are stored as null.
            intent.putExtra("subject", subject);
            intent.putExtra("body", body);
            intent.putExtra("url", url);
            intent.putExtra("user_id", userId);
            intent.putExtra("type", type);
            intent.putExtra("fcm_id", fcmId);
            intent.putExtra("app_version", appVersion);
            // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
            // PendingIntent whose extras are overwritten by the newest message. Recent Android
            // versions demand an explicit mutability flag.
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            setNotification(pendingIntent, subject, body);
        }

        // メッセージに通知が含まれているか確認します。
        if (remoteMessage.getNotification() != null && remoteMessage.getData().size() <= 0) {
            BsLog.logd(TAG, "FCM Message Notification Body: " + remoteMessage.getNotification().getBody());

            final RemoteMessage.Notification notification = remoteMessage.getNotification();
            final String subject = notification.getTitle();
            final String body = notification.getBody();

            Intent intent = new Intent(this, MainActivity.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            setNotification(pendingIntent, subject, body);
        }
    }


    private void setNotification(final PendingIntent pendingIntent, String subject, String body) {
        // The channel id is read from string resources and set both on the builder and again
        // explicitly below.
        final String channelId = getApplicationContext().getString(R.string.default_notification_channel_id);
        BsLog.logd(TAG, "FCM setNotification subject=" + subject + " : body=" + body + " : channelId=" + channelId);

        String msgTitle;
        // 通知のタイトル
        if (subject == null || "".equals(subject)) {
            // A null or empty subject falls back to the app name as the title.
            msgTitle = getString(R.string.app_name);
        } else {
            msgTitle = subject;
        }

        // 大きいアイコン
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.push_large_icon);


        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(getApplicationContext(), channelId);

        notificationBuilder.setSmallIcon(R.drawable.push_icon);
        notificationBuilder.setLargeIcon(largeIcon); // 大きいアイコン
        notificationBuilder.setContentTitle(msgTitle); // タイトル
        notificationBuilder.setContentText(body); // 内容
        notificationBuilder.setWhen(System.currentTimeMillis()); // 通知時刻
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL); // デフォルトのサウンド、バイブ、ライトを利用
        notificationBuilder.setAutoCancel(true); // 通知をクリックしたら消す
        notificationBuilder.setContentIntent(pendingIntent); // 通知クリック時に起動するIntentのセット
        notificationBuilder.setChannelId(channelId); // 通知チャンネルのセット
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);


        final NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
        // With the fixed id 1, each new notification replaces the one still showing instead of
        // stacking.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
