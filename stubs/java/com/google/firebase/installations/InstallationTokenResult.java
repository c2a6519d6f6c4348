/*
 * Stand-in for Firebase Cloud Messaging and Installations, which are not served here: only the
 * members FCMManager and FCMMessageService call, reaching no server.
 */
package com.google.firebase.installations;

public class InstallationTokenResult {
    private final String token;

    InstallationTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
