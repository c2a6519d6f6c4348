/*
 * Stand-in for the Facebook SDK (com.facebook, .login, .appevents), a sign-in service that is not
 * rebuilt: only the members FacebookUtil calls, reaching no server. A login starts a login activity
 * for a result; the result handed back to the CallbackManager completes it: RESULT_OK carrying the
 * user's id and name makes that profile current and calls onSuccess, RESULT_CANCELED calls onCancel.
 */
package com.facebook;

import android.content.Context;

/** Initialising this stand-in has nothing to set up. */
public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
