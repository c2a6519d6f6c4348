/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects when
 * the device's AccountManager holds a Google account ("com.google") that is not signed out;
 * otherwise it fails with a result whose resolution starts the system's account chooser.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
