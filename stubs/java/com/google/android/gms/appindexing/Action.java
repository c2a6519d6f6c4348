/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects with
 * the account the user chose in SignInResolutionActivity while the device's AccountManager still
 * holds it as a Google account ("com.google"); otherwise it fails with a result whose resolution
 * is that activity. A sign-out forgets the chosen account.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

/** What the user views; AppIndex reports it nowhere, so this stand-in keeps nothing of it. */
public final class Action {
    public static Action newAction(String type, String title, Uri uri) {
        return new Action();
    }
}
