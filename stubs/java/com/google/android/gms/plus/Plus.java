/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects with
 * the account the user chose in SignInResolutionActivity while the device's AccountManager still
 * holds it as a Google account ("com.google"); otherwise it fails with a result whose resolution
 * is that activity. A sign-out forgets the chosen account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api();
    public static final Scope SCOPE_PLUS_LOGIN = new Scope();
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.getAccountName();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearDefaultAccount();
        }
    }

    public static final class People {
        /** The signed-in person; this stand-in knows none of the person's fields. */
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person();
        }
    }
}
