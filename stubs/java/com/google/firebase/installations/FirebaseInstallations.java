/*
 * Stand-in for Firebase Cloud Messaging and Installations, which are not served here: only the
 * members FCMManager and FCMMessageService call, reaching no server.
 */
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Makes a token for this installation once and keeps it until delete(). */
public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();
    private String token = null;

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (token == null || forceRefresh) {
            token = UUID.randomUUID().toString();
        }
        return new Task<>(new InstallationTokenResult(token));
    }

    public synchronized Task<Void> delete() {
        token = null;
        return new Task<>(null);
    }
}
