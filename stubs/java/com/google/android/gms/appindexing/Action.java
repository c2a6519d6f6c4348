/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects with
 * the account the user chose in SignInResolutionActivity while the device's AccountManager still
 * holds it as a Google account ("com.google"); otherwise it fails with a result whose resolution
 * is that activity. A sign-out forgets the chosen account.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    private final String type;
    private final String title;
    private final Uri uri;

    private Action(String type, String title, Uri uri) {
        this.type = type;
        this.title = title;
        this.uri = uri;
    }

    public static Action newAction(String type, String title, Uri uri) {
        return new Action(type, title, uri);
    }

    @Override
    public String toString() {
        return type + " " + title + " " + uri;
    }
}
