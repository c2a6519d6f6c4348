/*
 * Stand-in for Firebase Crashlytics, which is not served here: it keeps the user id that crash
 * reports would carry and sends nothing.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private volatile String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** The id the next report would carry. */
    public String getUserId() {
        return userId;
    }
}
