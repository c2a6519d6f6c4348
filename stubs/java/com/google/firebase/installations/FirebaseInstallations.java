/*
 * Stand-in for Firebase Cloud Messaging and Installations, which are not served here: only the
 * members FCMManager and FCMMessageService call, reaching no server.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/** Deleting this installation invalidates the messaging registration token made for it. */
public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<Void> delete() {
        return FirebaseMessaging.getInstance().deleteToken();
    }
}
