/*
 * Subscribes the device to the undeadfactory messaging topic and caches its registration token in
 * static fields for the rest of the app to read, or unsubscribes and deletes the Firebase
 * installation. register runs the Firebase calls on a background AsyncTask and returns at once.
 * The token is filled in later, either by the token lookup that register starts or by
 * FCMMessageService through setRegistrationID. registrationCompleted turns true when the
 * background step ends, which can be before any token has arrived.
 */
package com.veldevo.undeadfactory.fcm;

import android.content.Context;
import android.os.AsyncTask;

import com.veldevo.undeadfactory.BsLog;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;

public final class FCMManager {
	private static String TAG = "FCMManager";
	private static String registrationID = null;
	private static boolean registrationCompleted = false;
	private static FirebaseMessaging fcm = null;
	public static String getRegistrationID(){
		// Callers get an empty string rather than null until a token is known.
		return registrationID == null ? "" : registrationID;
	}

	public static void setRegistrationID(String id){
		registrationID = id;
	}

	public static boolean register(final Context context){
		BsLog.logi(TAG, "FCM call register");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {


				BsLog.logi(TAG, "FCM doInBackground start");
				try {
					FirebaseMessaging fm = FirebaseMessaging.getInstance();
					fm.subscribeToTopic("undeadfactory");
						// The messaging registration token arrives asynchronously after
						// doInBackground returns. A null or empty token keeps the previous id.
						fm.getToken()
								.addOnSuccessListener(new OnSuccessListener<String>() {
									@Override
									public void onSuccess(String id) {
										if(id != null && !id.isEmpty()) {
											registrationID = id;
										}
										BsLog.logi(TAG, "FCM registrationID = " + registrationID);
									}
								});
				} catch (Exception ex) {
					ex.printStackTrace();
					BsLog.loge(TAG, "FCM register error = " + ex.getMessage());
				}
				return "";
			}

			@Override
			protected void onPostExecute(String msg) {
				registrationCompleted = true;
			}
		}.execute(null, null, null);
		// Always returns true, before any background work has run.
		return true;
	}

	public static boolean isRegistrationCompleted(){
		return registrationCompleted;
	}

	public static boolean unRegister(final Context context){
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					FirebaseMessaging.getInstance().unsubscribeFromTopic("undeadfactory");
					FirebaseInstallations.getInstance().delete();
				} catch (Exception ex) {
					BsLog.loge(TAG, "FCM FirebaseInstance deleteInstanceId ERROR = " + ex.getMessage());
				}
				return "";
			}
		}.execute(null, null, null);
		// Always returns false, while the unsubscribe and delete still run afterwards on a
		// background thread.
		return false;
	}
}
