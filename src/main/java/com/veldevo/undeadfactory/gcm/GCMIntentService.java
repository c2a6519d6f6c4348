/*
 * Handles each incoming GCM intent on the IntentService worker thread. It asks
 * GoogleCloudMessaging for the message type and passes ordinary messages to
 * GCMManager.setNotification to build a notification. Deleted and send-error types are only
 * logged. In every case it finally releases the wake lock through
 * GCMBroadcastReceiver.completeWakefulIntent.
 */
package com.veldevo.undeadfactory.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.veldevo.undeadfactory.BsLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * GCMIntentService
 * 
 */
public class GCMIntentService extends IntentService {

	public GCMIntentService() {
		super(GCMIntentService.class.getSimpleName());
		// Runs each time the service object is constructed, and prints only if GCMConfig debugging
		// was switched on beforehand.
		GCMConfig.logI(GCMIntentService.class.getSimpleName(), "GCMIntentService/getSenderId()=" + GCMConfig.getSenderId());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		try {

			if (!extras.isEmpty()) {
				switch (messageType) {
				case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
					if (BsLog.isEnable()) {BsLog.logd(GCMIntentService.class.getSimpleName(), "messageType: "+messageType+",body:"+extras.toString());}
					GCMManager.setNotification(this, intent);
					break;

				case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
					if (BsLog.isEnable()) {BsLog.logd(GCMIntentService.class.getSimpleName(), "messageType: "+messageType+",body:"+extras.toString());}
					break;

				case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
					if (BsLog.isEnable()) {BsLog.logd(GCMIntentService.class.getSimpleName(), "messageType: "+messageType+",body:"+extras.toString());}
					break;

				default:
					break;
				}
			}
		} finally {
			// Placed in finally so the wake lock is released even when setNotification throws, for
			// example on a non-numeric type extra.
			GCMBroadcastReceiver.completeWakefulIntent(intent);
		}
	}
}
