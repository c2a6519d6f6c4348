/*
 * Exercises RootView's jobs that reach only Android and the app's resources: stored values, text
 * filtering, language ids, the keep-screen flag, clipboard, sharing and links, the review web
 * dialog, root and ADB checks, carrier checks and background work. Many jobs post their work to
 * the main thread, so a test calls idle() before reading the result. The review and master-table
 * checks reach private members through reflection.
 */
package com.veldevo.undeadfactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.webkit.WebView;

import com.veldevo.undeadfactory.webview.DialogWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

/** RootView's jobs that need no class beyond MainActivity and the resources. */
public class RootViewJobsTest extends GameTestBase {
    /**
     * Runs the tasks queued on the main looper; it is called after jobs that post their work
     * there.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedValuesKeepTheirTypes() {
        rootView.saveToFile("gold", 5);
        rootView.saveStringToFile("name", "Ann");
        rootView.saveToFile("time", 1234567890123L);
        // Each value is read with a default of its own type, which must match the stored one: 5 as
        // an int, and the long keeps all 13 digits.
        assertEquals(5, rootView.readFromFile("gold", 0));
        assertEquals("Ann", rootView.readStringFromFile("name", ""));
        assertEquals(1234567890123L, rootView.readFromFile("time", 0L));
        rootView.deleteFromFile("name");
        assertEquals("none", rootView.readFromFile("name", "none"));
        assertTrue(rootView.getSaveFileDir().endsWith("/com.veldevo.undeadfactory/cache/cache.txt"));
    }

    @Test
    public void invalidCharactersAreStarredAndFormsFolded() {
        // Full-width letters and digits fold to plain ones, half-width katakana with its voicing
        // mark folds into one full-width ガ, and the emoji becomes a star.
        assertEquals("A1ガ*", rootView.excludeInvalidCharacter("Ａ１ｶﾞ☺"));
        // Each half of a surrogate pair gets its own star, so one emoji gives two and the length
        // stays at 4.
        assertEquals("a**b", RootView.SurrogateCheck("a\uD83D\uDE00b"));
        assertEquals("1*", RootView.SurrogateCheck("1\u20E3"));
        assertNull(rootView.excludeInvalidCharacter(null));
    }

    @Test
    public void languageIdsFollowTheLocaleAndTheGamesList() {
        Locale.setDefault(Locale.JAPAN);
        assertEquals(0, rootView.getLanguageId());
        Locale.setDefault(Locale.FRANCE);
        assertEquals(1, rootView.getLanguageId());
        // The list maps a language code to its id, given as a string, here "fr" to 2.
        rootView.setAvailableLanguageCode("[{\"fr\":\"2\"}]");
        assertEquals(2, rootView.getLanguageId());
        // Entries before a malformed one are kept; text that is no list changes nothing.
        rootView.setAvailableLanguageCode("[{\"fr\":\"3\"},{\"fr\":\"x\"}]");
        assertEquals(3, rootView.getLanguageId());
        rootView.setAvailableLanguageCode("not json");
        assertEquals(3, rootView.getLanguageId());
        // Sets the default back to US, since the default locale is shared by the tests that follow
        // in the JVM.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void keepScreenSetsAndClearsTheWindowFlag() {
        rootView.setEnableKeepScreen(true);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        rootView.setEnableKeepScreen(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void copyingAndSharingAndLinks() {
        rootView.copyToClipboard("invite 42");
        idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // "line" picks a fixed package, and the text travels as EXTRA_TEXT of an ACTION_SEND.
        rootView.shareBySNSApplication("line", "come play");
        idle();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("jp.naver.line.android", shared.getPackage());
        assertEquals("come play", shared.getStringExtra(Intent.EXTRA_TEXT));

        rootView.shareBySNSApplication("unknown", "come play");
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // sharing to an app that isn't installed fails and the game is asked to show the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        rootView.shareBySNSApplication("twitter", "come play");
        idle();
        game.await("showToast(\"Selected application is not installed\")");

        // A link opens only where an application can show it.
        rootView.jumpToURL("https://news.example/1", 0);
        // No idle() follows, so the link is handled at once; with checkActivities still on and
        // nothing able to show the URL, no activity starts.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/1"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for this exact view intent, so it now resolves.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        shadowOf(activity.getApplication()).checkActivities(false);
        rootView.jumpToURL("https://news.example/1", 0);
        assertEquals(Uri.parse("https://news.example/1"), shadowOf(activity).getNextStartedActivity().getData());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** What the review page's script reports through the jsObj interface. */
    private static void pageReportsStar(WebView page, String star) throws Exception {
        Object jsObj = shadowOf(page).getJavascriptInterface("jsObj");
        Method report = jsObj.getClass().getMethod("setReviewStar", String[].class);
        report.setAccessible(true);
        // The array is cast to Object so it is passed as the single String[] argument rather than
        // spread as varargs.
        report.invoke(jsObj, (Object) new String[]{star});
    }

    @Test
    public void reviewDialogShowsOnceAndAnswersWhatThePageReported() throws Exception {
        rootView.showDialogWebView("https://review.example/page");
        // Asked again while the first dialog is up, nothing more is shown and the first URL stays
        // loaded.
        rootView.showDialogWebView("https://review.example/other");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        WebView page = dialog.findViewById(R.id.webView);
        assertEquals("https://review.example/page", shadowOf(page).getLastLoadedUrl());
        assertEquals(-1, rootView.getReviewStar());

        pageReportsStar(page, "4");
        idle();
        assertEquals(4, rootView.getReviewStar());
        // Reading the star clears it, so a second read gives -1 again.
        assertEquals(-1, rootView.getReviewStar());
        assertEquals(0, rootView.getReviewState());

        // The page leads to the user's review: it is read in the background and its stars taken.
        rootView.setGoogleReviewSystemData(URLEncoder.encode("play.google.com/store/people/details?id=", "UTF-8"),
                URLEncoder.encode("javascript:window.jsObj.setReviewStar(['5'])", "UTF-8"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://x/play.google.com/store/people/details?id=42");
        idle();
        // The state stays 1 while the page is read in the background, and goes back to 0 once a
        // star arrives.
        assertEquals(1, rootView.getReviewState());
        // Two private fields are named webView: RootView's DialogWebView, and inside it the
        // WebView used for the background read.
        DialogWebView review = (DialogWebView) field(rootView, "webView");
        WebView background = (WebView) field(review, "webView");
        // Finishing the page is what makes it load the javascript URL given above.
        shadowOf(background).getWebViewClient().onPageFinished(background, "https://x/play.google.com/store/people/details?id=42");
        assertEquals("javascript:window.jsObj.setReviewStar(['5'])", shadowOf(background).getLastLoadedUrl());
        pageReportsStar(background, "5");
        assertEquals(5, rootView.getReviewStar());
        assertEquals(0, rootView.getReviewState());
    }

    private void masterTableRead(int language) throws Exception {
        // The method is private, so it is reached by reflection; the int is passed on as the
        // argument of readMasterTableData.
        Method read = RootView.class.getDeclaredMethod("onGetMasterTableFinished", int.class);
        read.setAccessible(true);
        read.invoke(rootView, language);
    }

    @Test
    public void masterTableReadReportsARootedDeviceOrAdb() throws Exception {
        ShadowBuild.setTags("test-keys");
        masterTableRead(2);
        game.await("readMasterTableData(2)");
        assertEquals(1, game.count("onDetectedRootedDevice()"));

        ShadowBuild.setTags("release-keys");
        // With release tags and ADB switched on, only the ADB callback is added; the rooted count
        // stays at 1 from the first read.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        masterTableRead(1);
        game.await("readMasterTableData(1)");
        assertEquals(1, game.count("onDetectedRootedDevice()"));
        assertEquals(1, game.count("onDetectedADBEnable()"));
    }

    @Test
    public void carrierChecksNeedTheCarriersMobileLineInService() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        shadowOf(telephony).setServiceState(inService);
        idle();
        // With this operator name and a mobile network active, smart pass is available and app
        // pass is not; the second name below swaps both.
        shadowOf(telephony).setNetworkOperatorName("KDDI");
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(rootView.IsCarrierLineConnected());
        assertEquals(1, rootView.isSmartPassAvailable());
        assertEquals(0, rootView.isAppPassAvailable());

        shadowOf(telephony).setNetworkOperatorName("SoftBank");
        assertEquals(0, rootView.isSmartPassAvailable());
        assertEquals(1, rootView.isAppPassAvailable());

        // A Wi-Fi network makes the carrier line count as not connected, and app pass turns 0 even
        // for the second operator.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(rootView.IsCarrierLineConnected());
        assertEquals(0, rootView.isAppPassAvailable());
    }

    @Test
    public void backgroundWorkReachesTheGameOnThePool() {
        rootView.startParallelPreLoads();
        rootView.startParallelPostLoads();
        rootView.startParallelSpineLoads();
        rootView.runAsync(42);
        game.await("onParallelPreLoads()");
        game.await("onParallelPostLoads()");
        game.await("onParallelSpineLoads()");
        game.await("onRunAsync(42)");
    }
}
