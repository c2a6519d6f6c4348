/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects when
 * the device's AccountManager holds a Google account ("com.google") that is not signed out;
 * otherwise it fails with a result whose resolution starts the system's account chooser.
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
