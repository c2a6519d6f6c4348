/*
 * Stand-in for Google Play services sign-in (common, common.api, plus, appindexing), which is not
 * served here. This activity is the sign-in resolution that ConnectionResult starts for the
 * caller's request code: it starts the system's account chooser, keeps the chosen account (which
 * ends a sign-out) and answers RESULT_OK; when the user closes the chooser it keeps nothing and
 * answers RESULT_CANCELED. GoogleApiClient connects with the kept account.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInResolutionActivity extends Activity {
    private static final int REQUEST_CHOOSE_ACCOUNT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(AccountManager.newChooseAccountIntent(null, null,
                    new String[]{GoogleApiClient.ACCOUNT_TYPE}, null, null, null, null), REQUEST_CHOOSE_ACCOUNT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String accountName = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (resultCode == RESULT_OK && accountName != null) {
            getSharedPreferences(GoogleApiClient.PREFERENCES, MODE_PRIVATE).edit()
                    .putString(GoogleApiClient.KEY_ACCOUNT, accountName).apply();
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
