/*
 * Starts the game inside RootView and keeps the platform services around it. onCreate sets up the
 * user id context, a notification channel, the view, billing, ads, messaging, Facebook and Google
 * sign-in, and a receiver that flags clock changes for UpdateTask. Each lifecycle callback is
 * passed on to RootView, the ad and sign-in helpers and PlatformWrapper. The static isRunning and
 * isPausing flags let other threads see the activity's state. Two volatile flags track text input
 * in EditTextActivity and are read and cleared through the small accessors below. Window work
 * asked for by the game, such as rotation, is posted to the shared main-thread handler.
 */
package com.veldevo.undeadfactory;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowInsets;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldevo.undeadfactory.ads.AdMobManager;
import com.veldevo.undeadfactory.billing.BillingConfig;
import com.veldevo.undeadfactory.billing.manager.BillingManager;
import com.veldevo.undeadfactory.facebook.FacebookUtil;
import com.veldevo.undeadfactory.fcm.FCMManager;
import com.veldevo.undeadfactory.plus.PlusSignInListener;
import com.veldevo.undeadfactory.plus.PlusUtilAndroid;
import com.veldevo.undeadfactory.userdata.UUIDManager;

/**
 * The launcher activity and the start of the program. It builds RootView, starts the managers,
 * hands the lifecycle, the back key and text-input results to the game, and serves the calls that
 * RootView makes on the game's behalf.
 */
public class MainActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = "MainActivity";
    /**
     * The ids that snsLoginChange accepts; any other value is ignored there.
     */
    public static final int SNS_TYPE_GOOGLE = 10;
    public static final int SNS_TYPE_FACEBOOK = 12;

    /** Exists before any activity, since RootView's constructor already posts to it. */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Static and volatile so code off the main thread can check them: isRunning is set at the end
     * of onCreate and cleared first in onDestroy, and isPausing is true between onPause and
     * onResume.
     */
    public static volatile boolean isRunning = false;
    public static volatile boolean isPausing = false;

    /**
     * Created in onCreate; every lifecycle method after that assumes it is set.
     */
    private RootView rootView;
    private FacebookUtil facebookUtil;
    private PlusUtilAndroid plusUtil;
    /** Set while EditTextActivity covers the game; RootView then skips its pause. */
    private volatile boolean textInputting = false;
    /** Set when EditTextActivity has returned; RootView then skips one resume. */
    private volatile boolean afterTextInputting = false;

    /**
     * Only raises UpdateTask.timeChanged; whatever reacts to the change does so later from that
     * flag. It is registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UpdateTask.timeChanged = true;
        }
    };

    /**
     * Posting to this handler from any thread runs the work on the UI thread; SVProgressHUD and
     * callOrientationChange both rely on that.
     */
    public static Handler getHandler() {
        return handler;
    }

    /**
     * Reads the long version code through PackageInfoCompat, which works across API levels;
     * answers 0 when the package info lookup failed.
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? PackageInfoCompat.getLongVersionCode(info) : 0;
    }

    /**
     * Answers an empty string rather than null when the package info lookup failed.
     */
    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? info.versionName : "";
    }

    /**
     * Looks up this app's own package with no extra flags. A NameNotFoundException is logged and
     * turned into null, which both callers above map to a default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            BsLog.loge(TAG, "package info not found", e);
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Given the application context, not this activity, so the reference can outlive the
        // activity.
        UUIDManager.get().setContext(getApplicationContext());

        // On Android 8 and later a notification must go to an existing channel; creating it again
        // with the same id on a later onCreate does not add a second channel.
        String channelId = getString(R.string.default_notification_channel_id);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(
                new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        // RootView is built and set as content before the managers below, because BillingManager
        // is handed rootView along with the handler.
        rootView = new RootView(this);
        setContentView(rootView);

        BillingManager.get().initialize(this, rootView, handler, BillingConfig.Base64EncodedPublicKey);
        AdMobManager.get().initialize(this);
        FCMManager.register(this);
        facebookUtil = new FacebookUtil(this);
        plusUtil = new PlusUtilAndroid(this);
        plusUtil.onCreate();

        // Both a manual clock change and a time-zone change lead to the same flag in
        // timeChangeReceiver.
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ContextCompat passes the export flag on the API levels that take one.
        ContextCompat.registerReceiver(this, timeChangeReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

        // Set last, so isRunning only reads true once every manager above is set up.
        isRunning = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdMobManager.get().onStart(this);
        plusUtil.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before RootView resumes, the reverse of onPause, where it is set before RootView
        // pauses.
        isPausing = false;
        rootView.onResume();
        AdMobManager.get().RewardSuspendCancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set before RootView pauses, so other threads see the pause as soon as it begins.
        isPausing = true;
        rootView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While text input is active RootView skipped the pause and will skip the resume, so a
        // stop here would leave the update thread stopped for good.
        if (!textInputting) {
            rootView.onStop();
        }
        AdMobManager.get().onStop(this);
        plusUtil.onStop();
        PlatformWrapper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PlatformWrapper.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Cleared before the receiver is removed and the game is told, so other threads stop
        // relying on the activity as early as possible.
        isRunning = false;
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(timeChangeReceiver);
        PlatformWrapper.onDestroy();
        super.onDestroy();
    }

    /** The game decides what the back key does; quitting goes through RootView.appFinish. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the key alone never finishes the activity.
        PlatformWrapper.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // EditTextActivity results are handled only here and never reach the Facebook or Google
        // helpers. Both flags change even when the input was cancelled, so the one-resume skip
        // applies either way.
        if (requestCode == EditTextActivity.INTENT_RET_CODE) {
            textInputting = false;
            afterTextInputting = true;
            // A cancelled input, or a result with no data, sends nothing to the game.
            if (resultCode == RESULT_OK && data != null) {
                PlatformWrapper.onEditTextReturn(data.getStringExtra(EditTextActivity.BUNDLE_KEY_TEXT));
            }
            return;
        }
        // Every other request code is offered to both the Facebook callback manager and the Google
        // helper.
        facebookUtil.GetCallbackManager().onActivityResult(requestCode, resultCode, data);
        plusUtil.onActivityResult(requestCode, resultCode, data);
    }

    public boolean isTextInputting() {
        return textInputting;
    }

    /**
     * Must be set before EditTextActivity covers the game; if it were set later, onStop would stop
     * RootView while text input is active.
     */
    public void notifyTextInputting() {
        textInputting = true;
    }

    public boolean isAfterTextInputting() {
        return afterTextInputting;
    }

    /**
     * Clears the one-resume skip once it has been used; until this call, afterTextInputting stays
     * true.
     */
    public void clearAfterTextInputting() {
        afterTextInputting = false;
    }

    /* Screen */

    /** 0 portrait, 1 landscape, 2 reverse landscape, as EditTextActivity numbers them. */
    public int getScreenOrientation() {
        // Anything that is not landscape, including an undefined orientation, counts as portrait.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            return EditTextActivity.ORIENTATION_U;
        }
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        // In landscape only ROTATION_270 counts as reverse; ROTATION_90 and any other rotation
        // give ORIENTATION_L.
        return rotation == Surface.ROTATION_270 ? EditTextActivity.ORIENTATION_R : EditTextActivity.ORIENTATION_L;
    }

    /**
     * Turns portrait to landscape (reverse landscape when reverse is set) and landscape back to
     * portrait, when the game allows it. The new orientation is kept under device_orientation, and
     * the next surface change reports it to the game.
     */
    public void callOrientationChange(final boolean reverse) {
        // Posted to the main handler so this can be called from any thread while the window calls
        // still run on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When the game forbids rotation nothing happens, not even the
                // onBeforeScreenRotate notice.
                if (!PlatformWrapper.isScreenRotatable()) {
                    return;
                }
                PlatformWrapper.onBeforeScreenRotate();
                int orientation;
                // Example: from portrait with reverse false, landscape is requested and 1 is
                // saved. From either landscape, portrait is requested, 0 is saved and reverse is
                // ignored.
                if (getScreenOrientation() == EditTextActivity.ORIENTATION_U) {
                    orientation = reverse ? EditTextActivity.ORIENTATION_R : EditTextActivity.ORIENTATION_L;
                    setRequestedOrientation(reverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    orientation = EditTextActivity.ORIENTATION_U;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                rootView.saveToFile("device_orientation", orientation);
                rootView.setOrientationChanged();
            }
        });
    }

    /**
     * Returns null while the decor view is not attached to a window; GetWindowOffsetY guards
     * against that.
     */
    public WindowInsets GetWindowInsets() {
        return getWindow().getDecorView().getRootWindowInsets();
    }

    /**
     * Always 0, so no horizontal offset is applied.
     */
    public int GetWindowOffsetX() {
        return 0;
    }

    /** The stable top inset, which RootView also takes off the top of the surface. */
    public int GetWindowOffsetY() {
        WindowInsets insets = GetWindowInsets();
        // Falls back to 0 while the insets are not yet available.
        return insets != null ? insets.getStableInsetTop() : 0;
    }

    /**
     * Queries the ActivityManager afresh on each call, so both readers below get current figures.
     */
    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    public boolean isLowMemory() {
        return getMemoryInfo().lowMemory;
    }

    public long getMemoryMB() {
        // Total RAM in whole megabytes, rounded down; for example, 3,221,225,472 bytes gives 3072.
        return getMemoryInfo().totalMem / (1024 * 1024);
    }

    /* SNS and Google sign-in */

    public void snsLoginChange(int snsId) {
        // Any id other than the two SNS constants does nothing.
        if (snsId == SNS_TYPE_FACEBOOK) {
            facebookUtil.showFacebookLogin();
        } else if (snsId == SNS_TYPE_GOOGLE) {
            googleIdSignIn();
        }
    }

    /** Signs in, or reports the account at once when already signed in. */
    public void googleIdSignIn() {
        if (plusUtil.isSignedIn()) {
            plusUtil.sendRegistLogin();
            return;
        }
        // Only onSignIn is overridden here; the account is reported only after a successful
        // sign-in.
        plusUtil.signIn(new PlusSignInListener() {
            @Override
            public void onSignIn() {
                plusUtil.sendRegistLogin();
            }
        });
    }

    public void googleIdSignOut(int signinIndex) {
        plusUtil.signOut();
    }

    /** Signs out, then in again once the sign-out has run. */
    public void googleIdChange() {
        plusUtil.signOut();
        // The sign-in is posted, so it runs after signOut has returned and after any work already
        // queued on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                googleIdSignIn();
            }
        });
    }

    /**
     * Answers 1 when signed in and 0 otherwise.
     */
    public int isGoogleIdLogined() {
        return plusUtil.isSignedIn() ? 1 : 0;
    }

    /**
     * The three GoogleApiClient callbacks go straight to the Google helper; a suspension is
     * reported to it as a disconnect.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        plusUtil.onConnected(connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        plusUtil.onDisconnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        plusUtil.onConnectionFailed(result);
    }

    /* Ads and analytics */

    public void loadRewardedVideoAd(boolean preload) {
        AdMobManager.get().loadAdmobMovieReward(preload);
    }

    /**
     * The category becomes the analytics event name, with action, label and value as its
     * parameters, and value is widened to a long. The category must meet Firebase's event-name
     * rules for the event to be logged.
     */
    public void sendFirebaseEvent(String category, String action, String label, int value) {
        Bundle params = new Bundle();
        params.putString("action", action);
        params.putString("label", label);
        params.putLong("value", value);
        FirebaseAnalytics.getInstance(this).logEvent(category, params);
    }
}
