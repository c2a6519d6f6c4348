package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.facebook.login.LoginManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/** Rewarded video, analytics, Facebook and Google sign-in, each on its stand-in. */
public class OutsideServicesTest extends GameTestBase {
    @Test
    public void aRewardedVideoTheGameAsksForEndsInTheReward() {
        rootView.callLoadRewardedVideoAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        game.await("onRewardedVideoAdRequest()");
    }

    @Test
    public void anEventReachesAnalyticsWithItsFields() {
        rootView.sendEventTrackingGGLAnalytics("battle", "win", "stage1", 3);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        Pair<String, Bundle> event = events.get(events.size() - 1);
        assertEquals("battle", event.first);
        assertEquals("win", event.second.getString("action"));
        assertEquals("stage1", event.second.getString("label"));
        assertEquals(3, event.second.getLong("value"));
    }

    @Test
    public void facebookLoginReachesTheGameAndACancelledOneFails() {
        rootView.callSnsLoginChange(12);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        Intent answer = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "1234").putExtra(LoginManager.EXTRA_USER_NAME, "Ann");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, answer);
        game.await("onSnsLoginChange(\"{\"user_id\":0,\"sns_type\":12,\"sns_data\":\"1234\"}\")");

        int failed = game.count("onSnsFailed()");
        rootView.callSnsLoginChange(12);
        login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(failed + 1, game.count("onSnsFailed()"));
        assertEquals(1, game.count("onSnsLoginChange("));
    }

    @Test
    public void googleSignInThroughTheAccountChooserAndSignOut() {
        assertEquals(0, rootView.isGoogleIdLogined());
        rootView.googleIdSignIn();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(18184, chooser.requestCode);

        // The user adds a Google account in the chooser and picks it.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("Player@gmail.com", "com.google"));
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "Player@gmail.com"));
        String signedIn = "onSnsLoginChange(\"{\"user_id\":0,\"sns_type\":10,\"sns_data\":\"player@gmail.com\"}\")";
        game.await(signedIn);
        assertEquals(1, rootView.isGoogleIdLogined());

        rootView.callSnsLoginChange(10);
        assertEquals(2, game.count(signedIn));

        rootView.googleIdSignOut(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rootView.isGoogleIdLogined());
    }
}
