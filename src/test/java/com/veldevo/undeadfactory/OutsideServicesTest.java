/*
 * Drives RootView's hooks for outside services from the game's side: a rewarded video request, an
 * analytics event, Facebook login and Google sign-in. Each test calls a rootView method and lets
 * the main looper run the work it posted. It then waits on the call recorded by game, or reads
 * what the shadows captured, such as activities started for a result. Google sign-in goes through
 * choose, which answers the resolution activity and its account chooser as a user would, so each
 * sign-in call is followed by one choose.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.SignInResolutionActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/** Rewarded video, analytics, Facebook and Google sign-in, each on its stand-in. */
public class OutsideServicesTest extends GameTestBase {
    @Test
    public void aRewardedVideoTheGameAsksForEndsInTheReward() {
        rootView.callLoadRewardedVideoAd();
        // Advances the main looper's clock by 400 ms, so work the request posted with a delay of
        // up to that runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        game.await("onRewardedVideoAdRequest()");

        // The game asks again while a preload has yet to start: the ad is still shown.
        Game again = new Game();
        activity.loadRewardedVideoAd(true);
        rootView.callLoadRewardedVideoAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        again.await("onRewardedVideoAdRequest()");
    }

    @Test
    public void anEventReachesAnalyticsWithItsFields() {
        // The arguments are category, action, label and value. The value goes in as an int but is
        // read back with getLong, and Bundle.getLong gives 0 for an entry of another type, so the
        // expected 3 shows it was stored as a long.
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
        // Type 12 starts the LoginManager login checked below, and it comes back as sns_type in
        // the awaited text.
        rootView.callSnsLoginChange(12);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        // Of the two extras only the id reaches the game, as sns_data; user_id stays 0.
        Intent answer = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "1234").putExtra(LoginManager.EXTRA_USER_NAME, "Ann");
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, answer);
        game.await("onSnsLoginChange(\"{\"user_id\":0,\"sns_type\":12,\"sns_data\":\"1234\"}\")");

        // Failures are counted before and after, so onSnsFailed() calls recorded earlier don't
        // break the check.
        int failed = game.count("onSnsFailed()");
        rootView.callSnsLoginChange(12);
        login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertEquals(failed + 1, game.count("onSnsFailed()"));
        assertEquals(1, game.count("onSnsLoginChange("));
    }

    /** Answers the sign-in resolution that the game's request started, as the user does in the chooser. */
    private void choose(String accountName) {
        // Lets the posted sign-in request start its resolution activity, which
        // getNextStartedActivityForResult then finds.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult resolution = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(18184, resolution.requestCode);
        // setup() runs the resolution activity through create, start and resume, during which it
        // starts the account chooser for a result, taken on the next line.
        Activity resolver = Robolectric.buildActivity(SignInResolutionActivity.class, resolution.intent).setup().get();
        ShadowActivity shadow = shadowOf(resolver);
        Intent chooser = shadow.getNextStartedActivityForResult().intent;
        if (accountName == null) {
            shadow.receiveResult(chooser, Activity.RESULT_CANCELED, null);
        } else {
            shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName));
        }
        assertTrue(resolver.isFinishing());
        // Hands the resolver's own result code and intent back to the game's activity as the
        // answer to the resolution it started.
        shadowOf(activity).receiveResult(resolution.intent, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String signedIn(String account) {
        return "onSnsLoginChange(\"{\"user_id\":0,\"sns_type\":10,\"sns_data\":\"" + account + "\"}\")";
    }

    @Test
    public void googleSignInWithTheChosenAccountChangeAndSignOut() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("Zed.Walker@gmail.com", "com.google"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("Ann.Other@gmail.com", "com.google"));
        assertEquals(0, rootView.isGoogleIdLogined());
        rootView.googleIdSignIn();
        choose("Zed.Walker@gmail.com");
        // The chosen name reaches the game lowercased.
        game.await(signedIn("zed.walker@gmail.com"));
        assertEquals(1, rootView.isGoogleIdLogined());
        // Type 10 reports the current Google account again without a chooser, so the same call is
        // now recorded twice.
        rootView.callSnsLoginChange(10);
        assertEquals(2, game.count(signedIn("zed.walker@gmail.com")));

        // Changing the account runs the whole chooser again and ends with the second account
        // signed in.
        rootView.googleIdChange();
        choose("Ann.Other@gmail.com");
        game.await(signedIn("ann.other@gmail.com"));
        assertEquals(1, rootView.isGoogleIdLogined());

        // Signed out, the user closes the chooser: nobody is signed in.
        rootView.googleIdSignOut(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rootView.isGoogleIdLogined());
        rootView.googleIdSignIn();
        choose(null);
        assertEquals(0, rootView.isGoogleIdLogined());
    }
}
