/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here: only the members PlusUtilAndroid calls, reaching no server. A client connects when
 * the device's AccountManager holds a Google account ("com.google") that is not signed out;
 * otherwise it fails with a result whose resolution starts the system's account chooser.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient client;

        public Builder(Context context) {
            client = new GoogleApiClient(context);
        }

        public Builder addApiIfAvailable(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            client.failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFERENCES = "com.google.android.gms.signin";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
    private String accountName = null;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /** Connects, or fails, on the main thread. */
    public void connect() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (accountName != null) {
                    return;
                }
                Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
                boolean signedOut = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("signed_out", false);
                if (accounts.length > 0 && !signedOut) {
                    accountName = accounts[0].name;
                    for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
                        c.onConnected(null);
                    }
                } else {
                    Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
                    ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooser);
                    for (OnConnectionFailedListener l : new ArrayList<>(failedListeners)) {
                        l.onConnectionFailed(result);
                    }
                }
            }
        });
    }

    public void disconnect() {
        accountName = null;
    }

    public boolean isConnected() {
        return accountName != null;
    }

    /** The account this client is connected with, null while not connected. */
    public String getAccountName() {
        return accountName;
    }

    /** Forgets the chosen account: later connections fail until the user chooses again. */
    public void clearDefaultAccount() {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("signed_out", true).apply();
    }
}
