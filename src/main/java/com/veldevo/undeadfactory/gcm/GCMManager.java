/*
 * Registers the device with GCM and turns received message extras into a system notification.
 * register runs the blocking registration on an AsyncTask and stores the result in static fields
 * that getRegistrationID and isRegistrationCompleted read afterwards. setNotification copies the
 * payload into an Intent for MainActivity, records that intent in GCMParameters, and publishes the
 * notification through MyNotificationManager.
 */
package com.veldevo.undeadfactory.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;
import com.veldevo.undeadfactory.MyNotificationManager;
import com.veldevo.undeadfactory.RFileManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * GCMの登録管理
 * 
 */
public final class GCMManager {
	/** Google Cloud Messaging */
	private static GoogleCloudMessaging gcm = null;
	/** GCMのレジスト状態取得用ID */
	private static String registrationID = null;
	/** GCMのレジスト完了確認 */
	private static boolean registrationCompleted = false;

	/**
	 * GCMのレジストIDを取得
	 * @return
	 */
	public static String getRegistrationID(){
		// Returns an empty string until a registration has stored an ID, so callers never receive
		// null.
		return registrationID == null ? "" : registrationID;
	}

	/**
	 * GCMにレジストします
	 * 
	 * @param context
	 */
	public static boolean register(final Context context) {
		GCMConfig.logI(GCMManager.class.getSimpleName(), "call register");

		// GCMのデバイスIDを取得
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm= GoogleCloudMessaging.getInstance(context);
					}
					if (gcm != null)
						registrationID = gcm.register(GCMConfig.getSenderId());
					if (BsLog.isEnable()) {BsLog.logi(this.getClass().getSimpleName(),"GCM registrationID = "+registrationID);}

					// Reached only when gcm.register did not throw; an exception skips straight to
					// the catch blocks.
					sendRegistrationId(context);
				} catch (IOException ex) {
					ex.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Runs on the UI thread after doInBackground whether or not registration threw, so
				// the flag means the attempt ended, not that an ID exists.
				registrationCompleted = true;
			}
		}.execute(null, null, null);
		// Returns true at once, before the background work has run; isRegistrationCompleted tells
		// when it has finished.
		return true;
	}

	public static boolean isRegistrationCompleted() {
		return registrationCompleted;
	}

	/**
	 * GCMからレジストを外します
	 * 
	 * @param context
	 */
	public static boolean unRegister(final Context context) {
		return false;
	}

	public static void sendRegistrationId(final Context context) {
		GCMConfig.logI(GCMManager.class.getSimpleName(), "sendRegistrationId");
	}

	/** GCMからのメッセージを設定 */
	public static void setNotification(final Context context, final Intent intent){
		String subject = intent.getStringExtra("subject");
		String body = intent.getStringExtra("body");
		String url = intent.getStringExtra("url");
		String userId = intent.getStringExtra("user_id");
		String type = intent.getStringExtra("type");
		String gcmId = intent.getStringExtra("gcm_id");
		String appVersion = intent.getStringExtra("app_version");

		GCMConfig.logI(GCMManager.class.getSimpleName(),"subject="+subject);
		GCMConfig.logI(GCMManager.class.getSimpleName(),"body="+body);
		GCMConfig.logI(GCMManager.class.getSimpleName(),"url="+url);
		GCMConfig.logI(GCMManager.class.getSimpleName(),"userId="+userId);
		GCMConfig.logI(GCMManager.class.getSimpleName(),"type="+type);
		GCMConfig.logI(GCMManager.class.getSimpleName(),"gcmId="+gcmId);
		GCMConfig.logI(GCMManager.class.getSimpleName(),"appVersion="+appVersion);

		Log.i("info","GCMManager type = "+type+", subject = "+subject+", body = "+body);

		/*
		 * typeが消滅しているまたはmsgがからの場合は処理を抜けます。
		 */
		if (type == null || (subject == null && body == null)) {return;}

		{
			Intent actintent = null;
			try {
				// Looks up the activity class by the app's runtime package name plus
				// MainActivity's simple name; if no such class exists, the method returns without
				// posting anything.
				actintent = new Intent(context, Class.forName(context.getPackageName()+"."+MainActivity.class.getSimpleName()));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return;
			}
			actintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Remapping
			actintent.putExtra("subject", subject);
			actintent.putExtra("body", body);
			actintent.putExtra("url", url);
			actintent.putExtra("user_id", userId);
			actintent.putExtra("type", type);
			actintent.putExtra("gcm_id", gcmId);
			actintent.putExtra("app_version", appVersion);

			// Stores the intent together with its gcm_id, type and user_id in the shared
			// GCMParameters before the user ever taps the notification.
			GCMParameters.get().setLastGcmIntent(actintent);

			// Sets the package name ahead of the two getID lookups below, which take resource
			// names as strings.
			RFileManager.get().setPackageName(context.getPackageName());
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), RFileManager.get().getID("R.drawable.push_large_icon"));

			// With request code 0 and FLAG_UPDATE_CURRENT, every notification reuses one
			// PendingIntent whose extras are replaced by the newest payload.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, actintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(subject);
			builder.setContentText(body);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);
			builder.setSmallIcon(RFileManager.get().getID("R.drawable.push_icon"));
			builder.setLargeIcon(bmp);
			Notification notification = builder.getNotification();
			// typeを通知IDとして使用
			int notificationId = Integer.parseInt(type);

			// notificationId comes from parsing type, which must be a decimal integer string: "2"
			// gives id 2, while a non-numeric type makes parseInt throw before this call, so
			// nothing is published.
			MyNotificationManager.publishNotification(context, notification, notificationId, true);
		}
	}
}
