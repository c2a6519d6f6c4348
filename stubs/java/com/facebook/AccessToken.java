/*
 * Stand-in for the Facebook SDK (com.facebook, .login, .appevents), a sign-in service that is not
 * rebuilt: only the members FacebookUtil calls, reaching no server. A login starts a login activity
 * for a result; the result handed back to the CallbackManager completes it: RESULT_OK carrying the
 * user's id and name makes that profile current and calls onSuccess, RESULT_CANCELED calls onCancel.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class AccessToken {
    private static AccessToken current = null;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    /** Makes the token current and tells the trackers. */
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old;
        List<AccessTokenTracker> listeners;
        synchronized (AccessToken.class) {
            old = current;
            current = token;
            listeners = new ArrayList<>(trackers);
        }
        for (AccessTokenTracker tracker : listeners) {
            tracker.onCurrentAccessTokenChanged(old, token);
        }
    }
}
