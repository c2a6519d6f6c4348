/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects with
 * the account the user chose in SignInResolutionActivity while the device's AccountManager still
 * holds it as a Google account ("com.google"); otherwise it fails with a result whose resolution
 * is that activity. A sign-out forgets the chosen account.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/** App indexing reports what the user views; this stand-in reports it nowhere. */
public final class AppIndex {
    public static final Api API = new Api();
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {
        public void start(GoogleApiClient client, Action action) {
        }

        public void end(GoogleApiClient client, Action action) {
        }
    }
}
