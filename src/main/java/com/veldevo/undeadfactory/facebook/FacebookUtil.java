/*
 * Runs a Facebook login for the public profile and reports the outcome to PlatformWrapper. On
 * success it sends a JSON string with the game user id, the Facebook SNS type and the Facebook
 * user id; otherwise it reports a failure. The constructor initializes the SDK and starts trackers
 * for the access token and the profile, and showFacebookLogin must come after it. Login results
 * reach the registered callback only through the CallbackManager that GetCallbackManager hands
 * out. After a successful login the profile is delivered at once if the SDK already has one. If
 * not, the profile tracker delivers it should it arrive within five seconds, and otherwise a timer
 * reports failure.
 */
package com.veldevo.undeadfactory.facebook;

import android.content.Context;
import android.util.Log;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;
import com.veldevo.undeadfactory.PlatformWrapper;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class FacebookUtil {
    /**
     * The activity the SDK is initialized with and the one the login dialog is launched from.
     */
    private final MainActivity mainActivity;

    private CallbackManager callbackManager = null;
    /**
     * Set only at the end of the constructor; until then showFacebookLogin, the event-log methods
     * and IsLogined all do nothing or report false.
     */
    private boolean created = false;
    /**
     * Kept current by the access token tracker, and IsLogined treats any non-null value as logged
     * in.
     */
    private AccessToken accessToken = null;
    private AccessTokenTracker accessTokenTracker = null;
    private ProfileTracker profileTracker = null;
    /**
     * The profile the tracker accepted inside the current login window, which onSuccess falls back
     * to when the SDK has no current profile yet.
     */
    private Profile m_currentProfile = null;

    /**
     * All three flags are reset at the start of each showFacebookLogin. m_profileReceived makes
     * sure the profile is delivered at most once per login. The tracker and the timer read and
     * set them holding this object's lock.
     */
    private boolean m_loginSuccessed = false;
    private boolean m_profileReceived = false;
    private boolean m_profileGetTimeUp = false;
    /** The 5-second timer of the latest login; a new login cancels it. */
    private Timer m_profileTimer = null;

    public FacebookUtil(MainActivity mainActivity) {
        this.mainActivity = mainActivity;

        FacebookSdk.sdkInitialize(mainActivity);

        // The tracker replaces the cached token whenever the current token changes, and the read
        // just after it covers a token that already existed before the tracker started.
        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                accessToken = currentAccessToken;
            }
        };
        accessToken = AccessToken.getCurrentAccessToken();

        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile) {
                if (BsLog.isEnable()) {
                    BsLog.logi("info", "onCurrentProfileChanged called");
                }
                // The lock makes the check and the delivery one step against the timer: either the
                // profile wins and the timer then sees m_profileReceived, or time is already up
                // and this late profile is dropped. Profiles that change before onSuccess sets
                // m_loginSuccessed are ignored.
                if (newProfile != null) {
                    synchronized (FacebookUtil.this) {
                    if (m_loginSuccessed && !m_profileReceived && !m_profileGetTimeUp) {
                    m_currentProfile = newProfile; // ログインから5秒以内に取得できた場合のみ
                    onProfileReceived(newProfile);
                    m_profileReceived = true;
                    }
                    }
                }
            }
        };

        created = true;
    }

    public void showFacebookLogin() {

        if (!created) {
            if (BsLog.isEnable()) {
                Log.e("error", "FacebookUtil showFacebookLogin not created yet!!");
            }
            return;
        }

        // Logging out first clears the SDK's current token and profile, so any profile seen after
        // success belongs to this login.
        LoginManager.getInstance().logOut();
        m_loginSuccessed = false;
        m_profileReceived = false;
        m_profileGetTimeUp = false;
        // A profile or a timer left from an earlier login belongs to that login alone.
        m_currentProfile = null;
        // Cancelling the previous timer keeps it from reporting a failure into this new login.
        if (m_profileTimer != null) {
            m_profileTimer.cancel();
        }
        Log.i("info", "FacebookUtil before login ");

        // Created once and reused, so a manager already handed out by GetCallbackManager stays the
        // one that receives results.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }


        // Asks only for public_profile; the outcome comes back later through the callback
        // registered below.
        LoginManager.getInstance().logInWithReadPermissions(
                mainActivity,
                Arrays.asList("public_profile"));


        LoginManager.getInstance().registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (BsLog.isEnable()) {
                            Log.i("info", "FacebookUtil snsLoginChange onSuccess loginResult");
                        }

                        // Set before the profile check so the tracker may still deliver a profile
                        // that arrives after this point.
                        m_loginSuccessed = true;
                        Profile vProfile = Profile.getCurrentProfile();
                        // When the SDK has not fetched a profile yet but the tracker stored one
                        // for this login, the stored one is used.
                        if (vProfile == null) {
                            if (m_currentProfile != null) {
                                vProfile = m_currentProfile;
                            }
                        }
                        if (vProfile != null) {
                            onProfileReceived(vProfile);
                        } else {
                            // プロフィールがまだ届いていないので5秒待つ
                            try {
                                waitReceivingProfileTimer();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both report the same SNS failure and send no profile.
                        PlatformWrapper.onSnsFailed();
                        Log.e("error", "showFacebookLogin onCancel");

                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.e("error", "showFacebookLogin onError error=" + error);
                        PlatformWrapper.onSnsFailed();

                    }


                });

    }

    /**
     * Schedules a one-shot task on a new timer thread. Five seconds later it marks the wait as
     * over and reports failure unless a profile was delivered. The timer is kept so that the next
     * login can cancel it. The method itself returns at once without blocking.
     */
    public void waitReceivingProfileTimer()
            throws InterruptedException {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (BsLog.isEnable()) {
                    BsLog.logi("info", "waitReceivingProfileTimer timer called 5 seconds");
                }
                synchronized (FacebookUtil.this) {
                    m_profileGetTimeUp = true;
                    if (!m_profileReceived) {
                        PlatformWrapper.onSnsFailed();
                    }
                }
            }
        };
        if (BsLog.isEnable()) {
            BsLog.logi("info", "waitReceivingProfileTimer called");
        }

        Timer timer = m_profileTimer = new Timer("遅延タイマー");

        // メイン処理
        System.out.println("main start：" + new Date());
        // 5秒後に実行
        timer.schedule(timerTask, TimeUnit.SECONDS.toMillis(5));
        System.out.println("main end  ：" + new Date());
    }

    /**
     * Builds the result for PlatformWrapper: user_id is the game's own id, sns_type marks Facebook
     * and sns_data is the Facebook user id. A failed put is only printed, so the JSON sent may
     * lack the later keys.
     */
    private void onProfileReceived(Profile newProfile) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "onProfileReceived called");
        }
        // Marking receipt here also covers the direct call from onSuccess, so the tracker and the
        // timer both see the profile as delivered.
        m_profileReceived = true;

        String userID = newProfile.getId();
        String userName = newProfile.getName();
        Log.i("info", "FacebookUtil snsLoginChange onSuccess profile=" + newProfile + ", userID=" + userID + ", userName=" + userName);

        JSONObject response = new JSONObject();
        try {
            response.put("user_id", PlatformWrapper.getUserID());
            response.put("sns_type", MainActivity.SNS_TYPE_FACEBOOK);
            response.put("sns_data", userID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PlatformWrapper.onSnsLoginChange(response.toString());
    }

    /**
     * Starts app event logging under the configured app id, and does nothing before construction
     * has finished.
     */
    public void ActivateEventLog(Context context) {
        if (created) {
            AppEventsLogger.activateApp(context, FacebookConfig.applicationID);
        }
    }

    public void deActivateEventLog(Context context) {
        if (created) {
            AppEventsLogger.deactivateApp(context, FacebookConfig.applicationID);
        }
    }

    /**
     * True only after construction and while the token tracker's last token is non-null.
     */
    private boolean IsLogined() {
        return created && (accessToken != null);
    }

    /**
     * Lazily creates the same manager that showFacebookLogin registers with, so whichever method
     * runs first creates it.
     */
    public CallbackManager GetCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

}
