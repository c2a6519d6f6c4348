/*
 * Stand-in for the Facebook SDK (com.facebook, .login, .appevents), a sign-in service that is not
 * rebuilt: only the members FacebookUtil calls, reaching no server. A login starts a login activity
 * for a result; the result handed back to the CallbackManager completes it: RESULT_OK carrying the
 * user's id and name makes that profile current and calls onSuccess, RESULT_CANCELED calls onCancel.
 */
package com.facebook.appevents;

import android.content.Context;

/** App activation events: this stand-in sends none. */
public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
    }

    public static void deactivateApp(Context context, String applicationId) {
    }
}
