/*
 * Hosts the game's OpenGL ES surface and links the engine behind PlatformWrapper's static calls to
 * Android services: sound, preferences, networking through ConnectionManager, billing, alarms,
 * text input, sharing and device checks. The constructor makes the view its own renderer and EGL
 * context factory, so the GL thread calls createContext, onSurfaceChanged and onDrawFrame, while
 * an UpdateTask thread started in onResume and joined in onStop runs alongside it. onDrawFrame
 * waits on SmartSemaphore for the update step before each swap. Until the first onSurfaceChanged
 * passes storage paths and window size to the engine, frames are only cleared. Sound effects are
 * addressed by SE_INDEX ordinal, which must line up with seResourceIds and the ses id table, and
 * most calls that touch sound, windows or activities are posted to MainActivity's handler.
 */
package com.veldevo.undeadfactory;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.widget.EditText;

import com.veldevo.undeadfactory.audio.SoundManager;
import com.veldevo.undeadfactory.billing.data.BillingReceipt;
import com.veldevo.undeadfactory.billing.data.SkuDetailsData;
import com.veldevo.undeadfactory.billing.listener.BillingHelperListener;
import com.veldevo.undeadfactory.billing.listener.BillingResultListener;
import com.veldevo.undeadfactory.billing.manager.BillingManager;
import com.veldevo.undeadfactory.billing.manager.PurchaseType;
import com.veldevo.undeadfactory.connection.ConnectionManager;
import com.veldevo.undeadfactory.userdata.UUIDManager;
import com.veldevo.undeadfactory.util.RootUtil;
import com.veldevo.undeadfactory.util.touch.BsTouchSynchronizer;
import com.veldevo.undeadfactory.webview.DialogWebView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the renderer and the EGL context factory for its own GL thread, and keeps the
 * MainActivity it was built with for window, activity and system-service calls.
 */
public class RootView extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLContextFactory {

    private MainActivity mainActivity;

    /**
     * Frames per calcFPS window: after every 30th frame the counter restarts and prevCalcTime
     * takes that frame's start time.
     */
    private static final int FPS = 30;

    /**
     * Only the names are kept here; getDatabasePath turns them into full paths that are handed to
     * the engine on the first surface change.
     */
    private static final String DATABASE_NAME = "zombie.db";
    private static final String RES_DATABASE_NAME = "zombie_res.db";

    /**
     * Set in one place, the first onSurfaceChanged, and never cleared in this class, so the
     * engine's first-change setup runs once per view and onDrawFrame only clears the screen before
     * it.
     */
    private boolean surfaceFirstChanged = false;

    /**
     * Starts true so that the first onResume starts the engine, the last BGM and the update
     * thread; onStop sets it back, and only a resume after a stop repeats that work.
     */
    private boolean suspended = true;

    /**
     * BGM file names, in step with bgmResourceIds and bgms: index i in each of the three refers to
     * the same track.
     */
    private static final String[] bgmResources = {
            "bgm_001.ogg", "bgm_002.ogg", "bgm_003.ogg", "bgm_004.ogg",
            "bgm_005.ogg", "bgm_006.ogg", "bgm_007.ogg", };

    private static final int[] bgmResourceIds = {
            R.raw.bgm_001, R.raw.bgm_002, R.raw.bgm_003, R.raw.bgm_004,
            R.raw.bgm_005, R.raw.bgm_006, R.raw.bgm_007, };

    /**
     * Raw resource per SE_INDEX ordinal: entry i belongs to the constant whose ordinal is i, which
     * is why the table opens with se_095 and holds -1 wherever the enum has a constant with no
     * resource, such as ordinal 64. Adding a sound means adding an entry here and an enum constant
     * at the same position.
     */
    private final static int seResourceIds[] = {
            R.raw.se_095, R.raw.se_001, R.raw.se_002, R.raw.se_003, R.raw.se_004,
            R.raw.se_005, R.raw.se_006, R.raw.se_007, R.raw.se_008, R.raw.se_009,
            R.raw.se_010, R.raw.se_011, R.raw.se_012, R.raw.se_013, R.raw.se_014,
            R.raw.se_015, R.raw.se_016, R.raw.se_017, R.raw.se_018, R.raw.se_019,
            R.raw.se_020, R.raw.se_021, R.raw.se_022, R.raw.se_023, R.raw.se_024,
            R.raw.se_025, R.raw.se_026, R.raw.se_027, R.raw.se_028, R.raw.se_029,
            R.raw.se_030, R.raw.se_031, R.raw.se_032, R.raw.se_033, R.raw.se_034,
            R.raw.se_035, R.raw.se_036, R.raw.se_037, R.raw.se_038, R.raw.se_039,
            R.raw.se_040, R.raw.se_041, R.raw.se_042, R.raw.se_043, R.raw.se_044,
            R.raw.se_045, R.raw.se_046, R.raw.se_047, R.raw.se_048, R.raw.se_049,
            R.raw.se_050, R.raw.se_051, R.raw.se_052, R.raw.se_053, R.raw.se_054,
            R.raw.se_055, R.raw.se_056, R.raw.se_057, R.raw.se_058, R.raw.se_059,
            R.raw.se_060, R.raw.se_061, R.raw.se_062, R.raw.se_063, -1, /*64*/
            R.raw.se_065, R.raw.se_066, R.raw.se_067, R.raw.se_068, R.raw.se_069,
            R.raw.se_070, R.raw.se_071, R.raw.se_072, R.raw.se_073, R.raw.se_074,
            R.raw.se_075, R.raw.se_076, R.raw.se_077, R.raw.se_078, R.raw.se_079,
            R.raw.se_080, R.raw.se_081, R.raw.se_082, R.raw.se_083, R.raw.se_084,
            R.raw.se_085, R.raw.se_086, R.raw.se_087, R.raw.se_088, R.raw.se_089,
            R.raw.se_090, R.raw.se_091, R.raw.se_092, R.raw.se_093, R.raw.se_094,
            -1, /*095*/
            R.raw.se_096, R.raw.se_097, R.raw.se_098, R.raw.se_099, R.raw.se_100,
            R.raw.se_101, R.raw.se_102, R.raw.se_103, R.raw.se_104, R.raw.se_105,
            R.raw.se_106, R.raw.se_107, R.raw.se_108, R.raw.se_109, R.raw.se_110,
            R.raw.se_111, R.raw.se_112, R.raw.se_113, R.raw.se_114, R.raw.se_115,
            R.raw.se_116, R.raw.se_117, R.raw.se_118, R.raw.se_119, R.raw.se_120,
            R.raw.se_121, R.raw.se_122, R.raw.se_123, R.raw.se_124, R.raw.se_125,
            R.raw.se_126, R.raw.se_127, R.raw.se_128, R.raw.se_129, R.raw.se_130,
            R.raw.se_131, R.raw.se_132, R.raw.se_133, R.raw.se_134, R.raw.se_135,
            R.raw.se_136, R.raw.se_137, R.raw.se_138, R.raw.se_139, R.raw.me_001,
            R.raw.me_002, /*140,141*/
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, /*142,143,144,145,146,147,148,149,150,151,152,153,154,155,156,157,158,159,160,161,162,163*/
            R.raw.se_164, R.raw.se_165, R.raw.se_166, R.raw.se_167, R.raw.se_168,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, /*169-180*/
            R.raw.se_181, R.raw.se_182, R.raw.se_183, R.raw.se_184, R.raw.se_185,
            R.raw.se_186, R.raw.se_187, R.raw.se_188, R.raw.se_189, R.raw.se_190,
            R.raw.se_191, R.raw.se_192,
    };


    /**
     * SoundManager ids for the BGM tracks, written by loadBGM; a slot holds 0 until its
     * registration returns.
     */
    private final int[] bgms = new int[bgmResources.length];
    /**
     * SoundManager ids for effects, indexed by SE_INDEX ordinal like seResourceIds; the three load
     * lists share no ordinal, so the loader threads never write the same slot.
     */
    private final int[] ses = new int[seResourceIds.length];

    /**
     * Created by onResume only when null and set back to null by onStop after the join, so these
     * two methods keep at most one update thread alive.
     */
    private Thread updateTaskThread = null;

    private int frameCount = 0;
    private long prevCalcTime;

    /**
     * One-decimal pattern; with DecimalFormat's default half-even rounding, 29.97 formats as 30.0.
     */
    private DecimalFormat df = new DecimalFormat("0.0");

    /**
     * EGL attribute key for the requested client API version; EGL10 defines no constant for it, so
     * the value is written out and placed first in createContext's attribute list.
     */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /**
     * Chosen once in the constructor; selects the context version in createContext and is also
     * handed to the engine on the first surface change.
     */
    private final boolean createGLES3Context;

    /**
     * Receives every MotionEvent from onTouchEvent except those that arrive while text is being
     * entered.
     */
    private final BsTouchSynchronizer touchSynchronizer;

    /**
     * Kept for getToken; setConnectionToken assigns it before telling ConnectionManager about the
     * change.
     */
    private String connectionToken = null;

    private final ConnectionManager connectionManager;

    /**
     * No zone is set on the formatter, so timestamps are read in the device's default time zone.
     */
    private DateFormat dateFormatter = new SimpleDateFormat(

            "yyyy-MM-dd HH:mm:ss");

    private DialogWebView webView;

    /**
     * Written from the PhoneStateListener callback and read by IsCarrierLineConnected; false until
     * the first service-state report arrives.
     */
    private boolean tellCallAvailable = false;

    private static String m_masterCsv = "";
    /**
     * Set by setOrientationChanged and cleared when the next onSurfaceChanged reports the
     * rotation, or reset by onStop and onResume.
     */
    private boolean m_bWaitSurfaceChange = false;
    /**
     * Language code to engine language id, seeded with ja=0 and en=1 and extended by
     * setAvailableLanguageCode; being a HashMap, getLanguageId walks it in no fixed order.
     */
    Map<String, Integer> m_languageCodes;

    private int renderFrames = 0;
    private long renderTotalTime = 0;
    private long renderStartTime = 0;

    public ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    /**
     * Forwards a finished request's type, result code, body and connection index to
     * PlatformWrapper unchanged; sendData also calls it directly when decoding fails.
     */
    public void onConnectionFinished(int connectionType, int result,
                                     String receivedData, int connectionIndex) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::onConnectionFinished connectionType=" + connectionType
                    + " ret=" + result + " receivedData=" + receivedData);
        }

        PlatformWrapper.onConnectionFinished(connectionType, result,
                receivedData, connectionIndex);
    }

    public BsTouchSynchronizer getTouchSynchronizer() {
        return touchSynchronizer;
    }

    public boolean isSurfaceFirstChanged() {
        return surfaceFirstChanged;
    }

    /**
     * Returning false while text input is active leaves the event unhandled by this view, so
     * touches during text entry never reach the synchronizer; every other event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mainActivity.isTextInputting()) {
            return false;
        }

        touchSynchronizer.notifyTouchEvent(event);

        return true;
    }

    /**
     * Each call reloads through UUIDManager first, so a saved id wins; only a null or empty one is
     * replaced by a new random UUID, which is saved before returning. A non-empty result is also
     * registered as the Crashlytics user id.
     */
    public String createUuid() {

        UUIDManager.get().load();
        String uuid = UUIDManager.get().getUUID();

        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            saveUuid(uuid);
        }

        if (uuid != null && uuid.isEmpty() == false) {
            FirebaseCrashlytics.getInstance().setUserId(uuid);
        }
        return uuid;
    }

    /**
     * Same flow as createUuid on UUIDManager's debug slot, but the id is not given to Crashlytics.
     */
    public String createDebugUuid() {

        UUIDManager.get().loadDebugUuid();
        String uuid = UUIDManager.get().getUUID();

        if (uuid == null || uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            saveDebugUuid(uuid);
        }
        return uuid;
    }

    /**
     * save takes no argument, so setUUID has to come first for the new value to be the one
     * written.
     */
    public void saveUuid(String uuid) {
        UUIDManager.get().setUUID(uuid);
        UUIDManager.get().save();
    }

    public void saveDebugUuid(String uuid) {
        UUIDManager.get().setUUID(uuid);
        UUIDManager.get().saveDebugUuid();
    }

    /**
     * Unlike createUuid this never generates an id: a missing one comes back null or empty, and
     * only a non-empty one is given to Crashlytics.
     */
    public String loadUuid() {
        UUIDManager.get().load();
        String uuid = UUIDManager.get().getUUID();
        if (uuid != null && uuid.isEmpty() == false) {
            FirebaseCrashlytics.getInstance().setUserId(uuid);
        }
        return uuid;
    }

    public String loadDebugUuid() {
        UUIDManager.get().loadDebugUuid();
        return UUIDManager.get().getUUID();
    }

    /**
     * Reads UUIDManager's current value without loading, so the result reflects whichever load,
     * create or save ran last.
     */
    public String getUuid() {
        return UUIDManager.get().getUUID();
    }


    /**
     * Shared by the startParallel*Loads methods and runAsync; at most four tasks run at once and
     * further ones wait in the queue until a thread frees up.
     */
    ExecutorService asyncExecutor = Executors.newFixedThreadPool(4);

    /**
     * Order matters for GLSurfaceView: the client version and the context factory must be set
     * before setRenderer, which starts the GL thread, and setRenderMode only works after it.
     */
    public RootView(final MainActivity mainActivity) {
        super(mainActivity);

        this.mainActivity = mainActivity;

        final ActivityManager am = (ActivityManager) mainActivity
                .getSystemService(Context.ACTIVITY_SERVICE);

        final ConfigurationInfo gcl = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower,
        // so 0x30000 is 3.0 and a 2.0 device, 0x20000, fails the test.
        this.createGLES3Context = gcl.reqGlEsVersion >= 0x30000;

        touchSynchronizer = new BsTouchSynchronizer(mainActivity);

        // The engine gets this view and the asset manager before setRenderer starts the GL thread,
        // so both are in place before any renderer callback arrives.
        PlatformWrapper.onCreate(this);

        PlatformWrapper.setAssetManager(mainActivity.getResources().getAssets());

        final int GL_VERSION_2 = 2;
        // Still needed with the custom factory: the default config chooser uses this version to
        // ask for ES 2-capable configs, while createContext picks the version of the context
        // itself.
        setEGLContextClientVersion(GL_VERSION_2);
        setEGLContextFactory(this);

        setRenderer(this);

        // Ten streams for SoundManager; the load and play methods below all reach it through
        // SoundManager.get() after this.
        int streamNum = 10;
        SoundManager.init(mainActivity, streamNum);

        setRenderMode(RENDERMODE_CONTINUOUSLY);

        connectionManager = new ConnectionManager(mainActivity, this,
                PlatformWrapper.GetConnectionNum());

        // Asks GLSurfaceView to keep the EGL context across onPause so objects the engine created
        // need not be rebuilt, though a device may still lose the context.
        setPreserveEGLContextOnPause(true);
        // Built with MainActivity's handler; the dialog and review methods below return defaults
        // when this field is null.
        webView = new DialogWebView(getContext(), MainActivity.getHandler());

        m_languageCodes = new HashMap<String, Integer>() {
            {
                put("ja", 0);
                put("en", 1);
            }
        };

        // Registers a service-state listener so tellCallAvailable follows cellular service;
        // without a context or TelephonyManager no listener is set and the flag stays false.
        Context applicationContext = mainActivity.getApplicationContext();
        if (applicationContext != null) {
            TelephonyManager tm = (TelephonyManager)applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                tm.listen(new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        super.onServiceStateChanged(serviceState);

                        // Only in-service sets tellCallAvailable; out of service, emergency only
                        // and power off clear it. The flag stays false until the first callback
                        // arrives.
                        if (serviceState.getState() != ServiceState.STATE_IN_SERVICE) {
                            tellCallAvailable = false;
                        } else {
                            tellCallAvailable = true;
                        }
                    }
                }, PhoneStateListener.LISTEN_SERVICE_STATE);
            }
        }

    }

    /**
     * Counts frames and, when the count reaches 30, restarts it and stores start_time; for example
     * 30 calls in a row leave frameCount at 0 and prevCalcTime equal to the 30th call's argument.
     */
    private void calcFPS(long start_time) {
        boolean isComplete;
        frameCount++;

        if (frameCount < FPS) {
            isComplete = false;
        } else {
            isComplete = true;
        }

        if (isComplete) {
            frameCount = 0;
            prevCalcTime = start_time;
        }
    }

    /**
     * Builds the attribute list {version key, 2 or 3, EGL_NONE}; EGL_NONE ends the list and must
     * stay last, and EGL_NO_CONTEXT means the new context shares objects with no other.
     */
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display,
                                    EGLConfig configs) {
        int contextVersion = 2;
        if (createGLES3Context) {
            contextVersion = 3;
        }
        final int[] attr = {
                EGL_CONTEXT_CLIENT_VERSION, contextVersion,
                EGL10.EGL_NONE
        };

        if (BsLog.isEnable()) {
            BsLog.logi(getClass().getSimpleName(),
                    "RootView.createContext created OpenGL ES " + contextVersion
                            + ".0 context");
        }
        return egl.eglCreateContext(display, configs, EGL10.EGL_NO_CONTEXT, attr);
    }

    /**
     * GLSurfaceView calls this when it drops the context; with preserve-on-pause requested, that
     * need not happen on every pause.
     */
    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        egl.eglDestroyContext(display, context);
    }

    /**
     * Before the engine is set up there is nothing to draw, so the frame is cleared to transparent
     * black and PlatformWrapper is not touched. After that, Swap runs only once
     * waitUntilUpdateEnded returns, notifySwapEnded follows it, and Render comes last, after that
     * signal.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (!surfaceFirstChanged) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            return;
        }

        PlatformWrapper.onRenderStart();

        SmartSemaphore.get().waitUntilUpdateEnded();

        PlatformWrapper.Swap();

        SmartSemaphore.get().notifySwapEnded();

        PlatformWrapper.Render();
    }

    /**
     * The usable area is the surface minus the top stable inset: a 1080x2400 surface with a
     * 100-pixel inset gives windY 100, windW 1080 and windH 2300. The engine gets this rectangle
     * twice, first with windY as its top and then at 0,0.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        if (BsLog.isEnable()) {
            BsLog.logw("info", "RootView onSurfaceChanged called width = " + w + ", height = " + h);
        }
        int windY = 0;
        int windW = w;
        int windH = h;

        WindowInsets insets = mainActivity.GetWindowInsets();
        if (insets != null) {
            final int y = insets.getStableInsetTop();
            windY += y;
            windH -= y;
        }

        // First call only; it runs on the GL thread, so the startup sound loads synchronously
        // before the next frame.
        if (!surfaceFirstChanged) {
            // The external-storage paths are only built here, not created; the internal downloaded
            // folder is the only one made.
            final File downloadElementPath = new File(Environment
                    .getExternalStorageDirectory(),
                    "com.veldevo.undeadfactory");
            final File debugPath = new File(Environment
                    .getExternalStorageDirectory(),
                    "com.veldevo.undeadfactory/assets_debug");
            final File download = new File(
                    mainActivity.getApplicationContext().getFilesDir(),
                    "downloaded");
            final boolean lowMemory = mainActivity.isLowMemory();

            if (!download.exists()) {
                download.mkdir();
            }
            PlatformWrapper
                    .onSurfaceFirstChanged(downloadElementPath.getPath(), "",
                            debugPath.getPath(), mainActivity
                                    .getDatabasePath(DATABASE_NAME).getPath(),
                    mainActivity.getDatabasePath(RES_DATABASE_NAME).getPath(),
                            download.getPath(), 0, windY,
                            windW, windH, 0, 0, windW, windH, createGLES3Context, lowMemory);

            loadSEFirst();

            // Set after the setup and sound load, so the next onDrawFrame on this same GL thread
            // is the first to call the engine.
            surfaceFirstChanged = true;
        } else {
            PlatformWrapper.onSurfaceChanged(0, windY,
                    windW, windH, 0, 0, windW, windH);
            BsLog.logd("RootView", "onSurfaceChanged:winX=0,windY="+ windY + ",winW=" + windW + ",winH=" + windH);
            // A pending orientation change is reported once, here, after the engine has the new
            // size, using the orientation read at this point.
            if (m_bWaitSurfaceChange) {
                PlatformWrapper.onScreenRotated(mainActivity.getScreenOrientation());
                m_bWaitSurfaceChange = false;
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (BsLog.isEnable()) {
            BsLog.logw("info", "RootView onSurfaceCreated called");
        }
    }

    /**
     * Interrupts the update thread and joins it before marking the view suspended, so the thread
     * has ended before PlatformWrapper.onPause unless the join itself is interrupted; the field is
     * cleared either way.
     */
    public void onStop() {
        if (BsLog.isEnable()) {
            BsLog.logw("info", "RootView::onStop called");
        }
        if (updateTaskThread != null) {
            updateTaskThread.interrupt();
            try {
                updateTaskThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            updateTaskThread = null;
        }

        suspended = true;

        m_bWaitSurfaceChange = false;

        // Posted, so it may run after PlatformWrapper.onPause returns; onResume's resumeLastBGM is
        // its counterpart.
        stopBGMOnPause();

        PlatformWrapper.onPause();
    }

    /**
     * While the text-input activity is up, GLSurfaceView's pause is skipped, so the GL thread
     * keeps running through text entry.
     */
    @Override
    public void onPause() {
        if (BsLog.isEnable()) {
            BsLog.logw("info", "RootView::onPause called");
        }
        if (mainActivity != null && mainActivity.isTextInputting()) {
            return;
        }

        super.onPause();
    }

    /**
     * The first resume after text input only clears the flag and returns, mirroring the pause that
     * onPause skipped. Otherwise the GL thread resumes, and on the first start or after an onStop
     * the engine, the last BGM and a new update thread are started.
     */
    @Override
    public void onResume() {
        if (mainActivity != null && mainActivity.isAfterTextInputting()) {
            mainActivity.clearAfterTextInputting();
            return;
        }

        super.onResume();

        if (BsLog.isEnable()) {
            BsLog.logw("info", "RootView::onResume called");
        }
        if (suspended) {
            PlatformWrapper.onResume();
            resumeLastBGM();
            suspended = false;

            m_bWaitSurfaceChange = false;

            if (updateTaskThread == null) {
                updateTaskThread = new Thread(new UpdateTask(this));
                updateTaskThread.start();
            }
        }
    }

    /**
     * Registers only SE_095, ordinal 0, on the caller's thread; the file name is the lowercased
     * constant name plus .wav, so SE_095 gives se_095.wav, and the raw id comes from the same
     * ordinal in seResourceIds.
     */
    public void loadSEFirst() {
        for (final SE_INDEX se_index : seFirstResources) {
            ses[se_index.ordinal()] = SoundManager
                    .get()
                    .registerSE(
                            PlatformWrapper.getFilePath(se_index.name()
                                            .toLowerCase() + ".wav"),
                            seResourceIds[se_index.ordinal()], SoundManager.TYPE_WAV, 0, 0, 0,
                            1.0f, false);
        }
    }

    /**
     * Registers all seven tracks on a new thread in table order and sends onLoadBGMFinished only
     * after the last; a playBGM before then may read a slot that is still 0.
     */
    public void loadBGM() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < bgmResources.length; i++) {
                    bgms[i] = SoundManager.get().registerBGM(
                            PlatformWrapper.getFilePath(bgmResources[i]),
                            bgmResourceIds[i], SoundManager.TYPE_OGG, 1000, 1000, 0, 1.0f, true);
                }
                PlatformWrapper.onLoadBGMFinished();
            }
        }).start();
    }

    /**
     * Loaded from onSurfaceChanged; the village and battle lists below share no constant with it
     * or with each other.
     */
    private static final SE_INDEX[] seFirstResources = {
            SE_INDEX.SE_095
    };

    /**
     * Effects for loadSEVillage: 001 to 042, 127, 128, 137 to 139, 181 to 189 and 192.
     */
    private static final SE_INDEX[] seVillageResources = {
            SE_INDEX.SE_001,
            SE_INDEX.SE_002,
            SE_INDEX.SE_003,
            SE_INDEX.SE_004,
            SE_INDEX.SE_005,
            SE_INDEX.SE_006,
            SE_INDEX.SE_007,
            SE_INDEX.SE_008,
            SE_INDEX.SE_009,
            SE_INDEX.SE_010,
            SE_INDEX.SE_011,
            SE_INDEX.SE_012,
            SE_INDEX.SE_013,
            SE_INDEX.SE_014,
            SE_INDEX.SE_015,
            SE_INDEX.SE_016,
            SE_INDEX.SE_017,
            SE_INDEX.SE_018,
            SE_INDEX.SE_019,
            SE_INDEX.SE_020,
            SE_INDEX.SE_021,
            SE_INDEX.SE_022,
            SE_INDEX.SE_023,
            SE_INDEX.SE_024,
            SE_INDEX.SE_025,
            SE_INDEX.SE_026,
            SE_INDEX.SE_027,
            SE_INDEX.SE_028,
            SE_INDEX.SE_029,
            SE_INDEX.SE_030,
            SE_INDEX.SE_031,
            SE_INDEX.SE_032,
            SE_INDEX.SE_033,
            SE_INDEX.SE_034,
            SE_INDEX.SE_035,
            SE_INDEX.SE_036,
            SE_INDEX.SE_037,
            SE_INDEX.SE_038,
            SE_INDEX.SE_039,
            SE_INDEX.SE_040,
            SE_INDEX.SE_041,
            SE_INDEX.SE_042,
            SE_INDEX.SE_127,
            SE_INDEX.SE_128,
            SE_INDEX.SE_137,
            SE_INDEX.SE_138,
            SE_INDEX.SE_139,
            SE_INDEX.SE_181,
            SE_INDEX.SE_182,
            SE_INDEX.SE_183,
            SE_INDEX.SE_184,
            SE_INDEX.SE_185,
            SE_INDEX.SE_186,
            SE_INDEX.SE_187,
            SE_INDEX.SE_188,
            SE_INDEX.SE_189,
            SE_INDEX.SE_192,
    };

    /**
     * Starts a new thread per call; calling it twice repeats the registrations and overwrites
     * these slots of ses with the newer ids. onLoadSoundVillageFinished is sent once the whole
     * list is done.
     */
    public void loadSEVillage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final SE_INDEX se_index : seVillageResources) {
                    ses[se_index.ordinal()] = SoundManager
                            .get()
                            .registerSE(
                                    PlatformWrapper.getFilePath(se_index
                                                    .name().toLowerCase() + ".wav"),
                                    seResourceIds[se_index.ordinal()], SoundManager.TYPE_WAV, 0, 0,
                                    0, 1.0f, false);
                }
                PlatformWrapper.onLoadSoundVillageFinished();
            }
        }).start();
    }

    /**
     * Effects for loadSEBattle: 043 to 063, 065 to 094, 096 to 126, 129 to 136, ME_001, ME_002 and
     * 164 to 168; the two UNUSED constants are not included and their table entries are -1.
     */
    private static final SE_INDEX[] seBattleResources = {
            SE_INDEX.SE_043,
            SE_INDEX.SE_044,
            SE_INDEX.SE_045,
            SE_INDEX.SE_046,
            SE_INDEX.SE_047,
            SE_INDEX.SE_048,
            SE_INDEX.SE_049,
            SE_INDEX.SE_050,
            SE_INDEX.SE_051,
            SE_INDEX.SE_052,
            SE_INDEX.SE_053,
            SE_INDEX.SE_054,
            SE_INDEX.SE_055,
            SE_INDEX.SE_056,
            SE_INDEX.SE_057,
            SE_INDEX.SE_058,
            SE_INDEX.SE_059,
            SE_INDEX.SE_060,
            SE_INDEX.SE_061,
            SE_INDEX.SE_062,
            SE_INDEX.SE_063,
            SE_INDEX.SE_065,
            SE_INDEX.SE_066,
            SE_INDEX.SE_067,
            SE_INDEX.SE_068,
            SE_INDEX.SE_069,
            SE_INDEX.SE_070,
            SE_INDEX.SE_071,
            SE_INDEX.SE_072,
            SE_INDEX.SE_073,
            SE_INDEX.SE_074,
            SE_INDEX.SE_075,
            SE_INDEX.SE_076,
            SE_INDEX.SE_077,
            SE_INDEX.SE_078,
            SE_INDEX.SE_079,
            SE_INDEX.SE_080,
            SE_INDEX.SE_081,
            SE_INDEX.SE_082,
            SE_INDEX.SE_083,
            SE_INDEX.SE_084,
            SE_INDEX.SE_085,
            SE_INDEX.SE_086,
            SE_INDEX.SE_087,
            SE_INDEX.SE_088,
            SE_INDEX.SE_089,
            SE_INDEX.SE_090,
            SE_INDEX.SE_091,
            SE_INDEX.SE_092,
            SE_INDEX.SE_093,
            SE_INDEX.SE_094,
            SE_INDEX.SE_096,
            SE_INDEX.SE_097,
            SE_INDEX.SE_098,
            SE_INDEX.SE_099,
            SE_INDEX.SE_100,
            SE_INDEX.SE_101,
            SE_INDEX.SE_102,
            SE_INDEX.SE_103,
            SE_INDEX.SE_104,
            SE_INDEX.SE_105,
            SE_INDEX.SE_106,
            SE_INDEX.SE_107,
            SE_INDEX.SE_108,
            SE_INDEX.SE_109,
            SE_INDEX.SE_110,
            SE_INDEX.SE_111,
            SE_INDEX.SE_112,
            SE_INDEX.SE_113,
            SE_INDEX.SE_114,
            SE_INDEX.SE_115,
            SE_INDEX.SE_116,
            SE_INDEX.SE_117,
            SE_INDEX.SE_118,
            SE_INDEX.SE_119,
            SE_INDEX.SE_120,
            SE_INDEX.SE_121,
            SE_INDEX.SE_122,
            SE_INDEX.SE_123,
            SE_INDEX.SE_124,
            SE_INDEX.SE_125,
            SE_INDEX.SE_126,
            SE_INDEX.SE_129,
            SE_INDEX.SE_130,
            SE_INDEX.SE_131,
            SE_INDEX.SE_132,
            SE_INDEX.SE_133,
            SE_INDEX.SE_134,
            SE_INDEX.SE_135,
            SE_INDEX.SE_136,
            SE_INDEX.ME_001,
            SE_INDEX.ME_002,
            SE_INDEX.SE_164,
            SE_INDEX.SE_165,
            SE_INDEX.SE_166,
            SE_INDEX.SE_167,
            SE_INDEX.SE_168,
    };

    /**
     * Same pattern as loadSEVillage for the battle list, ending with onLoadSoundBattleFinished.
     */
    public void loadSEBattle() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (final SE_INDEX se_index : seBattleResources) {
                    ses[se_index.ordinal()] = SoundManager.get().registerSE(
                            PlatformWrapper.getFilePath(se_index
                                            .name().toLowerCase() + ".wav"),
                            seResourceIds[se_index.ordinal()], SoundManager.TYPE_WAV, 0, 0, 0,
                            1.0f, false);
                }
                PlatformWrapper.onLoadSoundBattleFinished();
            }
        }).start();
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void startRequestResourceBackground() {

    }

    /**
     * Returns -1 on every call without registering anything.
     */
    public int registRequestResourceBackground(String url, int id) {

        return -1;
    }

    /**
     * On MainActivity's handler the track is stopped first and bgms[idx] then starts on it, so a
     * new tune replaces the old one on that track; idx is not range-checked here and must be 0 to
     * 6.
     */
    public void playBGM(final int idx, final int track) {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SoundManager.get().stopBGM(track, false, false);
                if (BsLog.isEnable()) {
                    BsLog.logi("info", "RootView::playBGM idx=" + idx + " track=" + track);
                }
                SoundManager.get().playBGM(bgms[idx], track);
            }
        });
    }

    /**
     * Stops tracks 1 to 4 with the flags false and true, the same pair stopBGM uses for a single
     * track.
     */
    public void stopAllBGM() {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::stopAllBGM()");
        }
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int track = 1; track <= 4; track++) {
                    SoundManager.get().stopBGM(track, false, true);
                }
            }
        });
    }

    /**
     * Stops tracks 1 to 4 with the flags true and false, unlike stopAllBGM; onStop uses this form,
     * and onResume follows up with resumeLastBGM.
     */
    public void stopBGMOnPause() {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::stopBGMOnPause");
        }
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int track = 1; track <= 4; track++) {
                    SoundManager.get().stopBGM(track, true, false);
                }
            }
        });
    }

    public void stopBGM(final int track) {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SoundManager.get().stopBGM(track, false, true);
            }
        });
    }

    public void resumeLastBGM() {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                SoundManager.get().resumeLastBGM();
            }
        });
    }

    /**
     * idx is an SE_INDEX ordinal; on the handler thread, a negative or too-large idx, or a slot
     * holding -1, returns without reaching SoundManager.
     */
    public void playSE(final int idx, final float leftVolume,
                       final float rightVolume, final float rate, final int loopCount) {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (BsLog.isEnable()) {
                    BsLog.logi("info", "RootView SoundManager::playSE idx=" + idx
                            + ", seID = " + ses[idx] + ", leftVolume = " + leftVolume
                            + ", rightVolume = " + rightVolume + ", playInterval = " + loopCount);
                }

                if (BsLog.isEnable()) {
                    BsLog.logi("info", "RootView::playSE idx=" + idx);
                }

                if (idx < 0 || idx >= ses.length) {
                    return;
                }
                if (ses[idx] == -1) {
                    return;
                }
                SoundManager.get().playSE(ses[idx], leftVolume, rightVolume,
                        rate, loopCount);
            }
        });
    }

    /**
     * Parses the "yyyy-MM-dd HH:mm:ss" pattern as local time and returns epoch milliseconds as a
     * double; a string that fails to parse logs the error and yields the current time, from the
     * Date created first.
     */
    public double timestampToMilliseconds(final String timestamp) {
        Date date = new Date();
        try {
            date = dateFormatter.parse(timestamp);
        } catch (ParseException e) {
            if (BsLog.isEnable()) {
                BsLog.loge("error", "RootView::timestampToMilliseconds ", e);
            }
        }

        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::timestampToMilliseconds milliseconds = " + date.getTime());
        }

        return date.getTime();
    }

    /**
     * The two header methods differ only in the first flag passed to
     * ConnectionManager.createHeader: true here, false in createHeader.
     */
    public void createHeaderAuth(final boolean postOrGet) {
        connectionManager.createHeader(true, postOrGet);
    }

    public void createHeader(final boolean postOrGet) {
        connectionManager.createHeader(false, postOrGet);
    }

    /**
     * The token is stored before ConnectionManager is notified, so getToken already returns the
     * new value while changeToken runs.
     */
    public void setConnectionToken(String token) {
        connectionToken = token;
        connectionManager.changeToken();
    }

    public String getToken() {
        return connectionToken;
    }

    /**
     * Builds a path on external storage without creating anything; the result names the file
     * cache/cache.txt inside the app folder, not a directory.
     */
    public String getSaveFileDir() {
        String appDir = Environment.getExternalStorageDirectory()
                .getPath() + "/com.veldevo.undeadfactory";
        return appDir + "/cache/cache.txt";
    }

    /**
     * Int values use apply, which writes in the background, while the String and long forms use
     * commit and block until written. All forms share the default preferences, so a key holds one
     * type, and reading it with another type's method throws ClassCastException.
     */
    public void saveToFile(String key, int value) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pref.edit().putInt(key, value).apply();
    }

    /**
     * Routes to the String overload of saveToFile, which writes with commit.
     */
    public void saveStringToFile(String key, String data) {
        saveToFile(key, data);
    }

    public int readFromFile(String key, int defaultValue) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        return pref.getInt(key, defaultValue);
    }

    /**
     * Routes to the String overload of readFromFile.
     */
    public String readStringFromFile(String key, String defaultValue) {
        return readFromFile(key, defaultValue);
    }

    public void saveToFile(String key, String data) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pref.edit().putString(key, data).commit();
    }

    public String readFromFile(String key, String defaultValue) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        return pref.getString(key, defaultValue);
    }

    /**
     * Removes the key with a blocking commit, so reads that follow get their default.
     */
    public void deleteFromFile(String key) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pref.edit().remove(key).commit();
    }

    public void saveToFile(String key, long data) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        pref.edit().putLong(key, data).commit();
    }

    public long readFromFile(String key, long defaultValue) {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        return pref.getLong(key, defaultValue);
    }

    /**
     * A null payload is sent as an empty string. If UTF-8 decoding throws, nothing is sent, and
     * onConnectionFinished gets -1000 with the request type as connection type.
     */
    public void sendData(final String url, final byte[] sendData, final int requestType) {

        String sendString = "";

        if (sendData != null) {
            try
            {
                // This String constructor only throws for an unknown charset name; bytes that are
                // not valid UTF-8 are replaced with substitute characters rather than reported.
                sendString = new String(sendData, "utf-8");
            }
            catch (UnsupportedEncodingException e)
            {
                onConnectionFinished(requestType, ConnectionManager.RESPONSE_CODE_UNSUPPORTED_CHARACHTER, "", 0);
                return;
            }
        }
        connectionManager.sendData(url, sendString, requestType);
    }

    /**
     * Forwards every argument unchanged to ConnectionManager.
     */
    public void requestResource(final int connectionIndex, final String url, int connectionType, boolean checkModified, int rangeStart, int rangeEnd) {
        connectionManager.requestResource(connectionIndex, url, connectionType, checkModified, rangeStart, rangeEnd);
    }

    public void clearLastModified(int type) {
        connectionManager.clearLastModified(type);
    }

    /**
     * Text input is marked before posting, so onTouchEvent and onPause see it at once rather than
     * after the 100 ms delay. Request code INTENT_RET_CODE is the one hideEditText finishes.
     */
    public void showEditText(final String msg, final int limitLength, final boolean isHint) {
        mainActivity.notifyTextInputting();

        MainActivity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mainActivity.getApplication(), EditTextActivity.class);
                Bundle bundle = new Bundle();

                // With isHint, msg is shown as the hint over an empty field; otherwise it becomes
                // the starting text, cut to the limit, so "zombies" with limitLength 3 starts as
                // "zom". The limit is passed on in both cases.
                if (isHint) {
                    bundle.putString(EditTextActivity.BUNDLE_KEY_HINT, msg);
                    bundle.putString(EditTextActivity.BUNDLE_KEY_TEXT, "");
                } else {
                    bundle.putString(EditTextActivity.BUNDLE_KEY_HINT, "");
                    bundle.putString(EditTextActivity.BUNDLE_KEY_TEXT, msg.substring(0, Math.min(msg.length(), limitLength)));
                }
                bundle.putInt(EditTextActivity.BUNDLE_KEY_LIMIT, limitLength);

                intent.putExtras(bundle);
                mainActivity.startActivityForResult(intent, EditTextActivity.INTENT_RET_CODE);
            }
        }, 100);
    }

    /**
     * Uses the same 100 ms delay as showEditText, so a hide posted after a show runs after that
     * activity has been started rather than before it.
     */
    public void hideEditText() {
        MainActivity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.finishActivity(EditTextActivity.INTENT_RET_CODE);
            }
        }, 100);
    }

    /**
     * Prepares a hidden, focusable field with top-left text that sends its key events to the given
     * listener.
     */
    private void createEditText(EditText editText,
                                OnKeyListener dialogOnSearchListener) {
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setVisibility(View.INVISIBLE);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setOnKeyListener(dialogOnSearchListener);

    }

    /**
     * Starts a consumable purchase and turns each outcome into one engine call: success sends
     * purchase tracking and then onBillingSuccess with 0, failure maps the code through
     * checkBillingFailureCode, cancel reports failure 1, and a pending unconsumed purchase goes to
     * noticeUnconsumedBillingItem.
     */
    public void callBillingItem(String productId, String developerPayload) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::callBillingItem");
        }

        BillingManager.get().requestBuy(PurchaseType.Consumable, productId, new BillingResultListener() {
            @Override
            public void onCompleted(BillingReceipt purchaseResult, boolean billingSupported, int errorCode) {
                BsLog.logi("rootView","billing onCompleted:" + errorCode);
                sendTrackingPurchase(purchaseResult);
                PlatformWrapper.onBillingSuccess(0, billingSupported, errorCode);
            }

            @Override
            public void onFailed(int failedCode) {
                BsLog.loge("rootView","billing onFailed:" + failedCode);
                checkBillingFailureCode(failedCode);
            }

            @Override
            public void onCanceled() {
                BsLog.logi("rootView","billing onCanceled.");
                PlatformWrapper.onBillingFailure(1);
            }

            @Override
            public void onNeedRestore() {
                BsLog.logi("rootView","billing onNeedRestore.");
                noticeUnconsumedBillingItem();
            }
        }, developerPayload);
    }

    /**
     * Sends one revenue event with the price in whole units: micros are divided by a million and
     * the int cast drops the fraction, so 1,200,000,000 micros send 1200 and 990,000 micros send
     * 0. A null receipt, a null SKU map or no matching SKU sends nothing.
     */
    public void sendTrackingPurchase(BillingReceipt purchaseData) {
        BsLog.logi("info", "sendTrackingPurchase");

        if (purchaseData == null) {
            BsLog.loge("error", "sendTrackingPurchase BillingReceipt null");
            return;
        }

        // sku情報取得
        Map<Integer, SkuDetailsData> skuDetailsMap = BillingManager.get().getSkuDetails();
        if (skuDetailsMap == null) {
            BsLog.logd("error", "getSkuDetails error");
            return;
        }

        // Stops at the first SKU whose id matches the receipt, so at most one event is sent per
        // purchase.
        for (SkuDetailsData sku_info : skuDetailsMap.values()) {
            if (sku_info.getSku().equals(purchaseData.getProductId())) {
                // 購入価格
                double purchasePrice = sku_info.getPriceAmountMicros() / 1000000.0;
                sendEventTrackingGGLAnalytics("revenue", "billingComplete", purchaseData.getProductId(), (int)purchasePrice);
                break;
            }
        }
    }

    /**
     * Maps failure codes for the engine: 2 and 3 become 2, 4 becomes 3, 5 becomes 4, 6 becomes 5,
     * 8 becomes 7, and any other value, including 1 and 7, becomes 6. The result is never 1, so
     * failure 1 reaches the engine only from the cancel callbacks.
     */
    private void checkBillingFailureCode(int failedCode)
    {
        int callBackCode = 6;
        switch (failedCode) {
            case 2:
            case 3:
                callBackCode = 2;
                break;

            case 4:
                callBackCode = 3;
                break;

            case 5:
                callBackCode = 4;
                break;

            case 6:
                callBackCode = 5;
                break;

            case 8:
                callBackCode = 7;
                break;

            default:
                break;
        }

        PlatformWrapper.onBillingFailure(callBackCode);
    }

    /**
     * Passes a URL text taken from PlatformWrapper and the app's version code to BillingManager;
     * handleUnconsumedItem asks PlatformWrapper for the same URL text.
     */
    public void setupBillingHelper() {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::setupBillingHelper");
        }
        BillingManager.get().setConsumableUserInfo(PlatformWrapper.getUrlText(9), MainActivity.getVersionCode(mainActivity));
    }

    public void noticeUnconsumedBillingItem() {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::noticeUnconsumedBillingItem");
        }
        PlatformWrapper.onNoticeUnconsumedBillingItem();
    }

    /**
     * Requests a restore of pending purchases, with outcomes handled as in callBillingItem except
     * that failures are logged at info level.
     */
    public void handleUnconsumedItem() {
        if (BsLog.isEnable()) {
            BsLog.logi("rootView", "billing rootView::handleUnconsumedItem");
        }
        BillingManager.get().requestRestoreTransaction(PlatformWrapper.getUrlText(9), new BillingResultListener() {
            @Override
            public void onCompleted(BillingReceipt purchaseResult, boolean billingSupported, int errorCode) {
                BsLog.logi("rootView","billing onCompleted:" + errorCode);
                sendTrackingPurchase(purchaseResult);
                PlatformWrapper.onBillingSuccess(0, billingSupported, errorCode);
            }

            @Override
            public void onFailed(int failedCode) {
                BsLog.logi("rootView","billing onFailed:" + failedCode);
                checkBillingFailureCode(failedCode);
            }

            @Override
            public void onCanceled() {
                BsLog.logi("rootView","billing onCanceled");
                PlatformWrapper.onBillingFailure(1);
            }

            @Override
            public void onNeedRestore() {
                BsLog.logi("rootView","billing onNeedRestore");
                noticeUnconsumedBillingItem();
            }
        });
    }

    /**
     * Both item methods forward the id and value to the engine unchanged.
     */
    public void AddConsumedItem(final int itemId, final int itemValue) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::AddConsumeItem");
        }
        PlatformWrapper.onAddConsumedItem(itemId, itemValue);
    }

    public void AddManifactureItem(final int itemId, final int itemValue) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::AddManifactureItem");
        }
        PlatformWrapper.onAddManifactureItem(itemId, itemValue);
    }


    /**
     * Only logs; nothing is closed in this class.
     */
    public void closeProgressDialog() {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::closeProgressDialog");
        }
    }

    /**
     * Hands the SNS id to MainActivity; onSnsLoginChange and onSnsFailed below forward a token or
     * a failure to the engine.
     */
    public void callSnsLoginChange(final int snsId) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::callSnsLoginChange");
        }
        mainActivity.snsLoginChange(snsId);
    }

    public void onSnsLoginChange(String accessToken) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::onSnsLoginChange : " + accessToken);
        }
        PlatformWrapper.onSnsLoginChange(accessToken);
    }

    public void onSnsFailed() {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::onSnsFailed");
        }
        PlatformWrapper.onSnsFailed();
    }

    /**
     * Each Google account call forwards to MainActivity, and does nothing or returns 0 when there
     * is no activity.
     */
    public void googleIdSignIn() {
        if (mainActivity != null) {
            mainActivity.googleIdSignIn();
        }
    }

    public void googleIdSignOut(int siginIndex) {
        if (mainActivity != null) {
            mainActivity.googleIdSignOut(siginIndex);
        }
    }

    public void googleIdChange() {
        if (mainActivity != null) {
            mainActivity.googleIdChange();
        }
    }

    public int isGoogleIdLogined() {
        if (mainActivity != null) {
            return mainActivity.isGoogleIdLogined();
        }

        return 0;
    }

    /**
     * Returns 1 on every call.
     */
    public int isGoogleAccountValid() {
        return 1;
    }

    /**
     * The appleId methods have empty bodies, and the two matching queries below return 0.
     */
    public void appleIdSignIn() {
    }

    public void appleIdSignOut(int siginIndex) {
    }

    public void appleIdChange() {
    }

    public int isAppleIdLogined() {
        return 0;
    }

    public int isAppleAccountValid() {
        return 0;
    }

    public void callOrientationChange()
    {
        if (mainActivity != null) {
            mainActivity.callOrientationChange(false);
        }
    }

    public int getScreenOrientation()
    {
        if (mainActivity != null) {
            return mainActivity.getScreenOrientation();
        }

        return 0;
    }

    /**
     * Reads the int stored under device_orientation, defaulting to EditTextActivity.ORIENTATION_U;
     * as an int key it must be written with the int saveToFile.
     */
    public int getSaveOrientation()
    {
        return readFromFile("device_orientation", EditTextActivity.ORIENTATION_U);
    }

    /**
     * Must be called before the rotation's surface change arrives, since the flag is what makes
     * the next onSurfaceChanged send onScreenRotated.
     */
    public void setOrientationChanged() {
        m_bWaitSurfaceChange = true;
    }

    public boolean isOrientationChanging() {
        return m_bWaitSurfaceChange;
    }

    /**
     * Schedules a one-shot wake-up broadcast to NotificationReceiver timeMillis from now and
     * records it for cancelLocalNotification. The delay doubles as the intent type, so timers with
     * the same request code but different delays are separate PendingIntents, while the same code
     * and delay replace the earlier alarm and update its extras.
     */
    public void setNotificationTimer(final int requestCode, final String string, final int timeMillis) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::setNotificationTimer noticeType1 = "
                    + requestCode + ", message = " + string + ", noticeTime = " + timeMillis);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Changing the zone after setting the time keeps the same instant, so the trigger is now
        // plus timeMillis in any zone.
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.add(Calendar.MILLISECOND, timeMillis);

        Intent intent = new Intent(mainActivity, NotificationReceiver.class);
        intent.setType("" + timeMillis);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("message", string);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int alarmType = AlarmManager.RTC_WAKEUP;
        AlarmManager alarmMgr = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(alarmType, calendar.getTimeInMillis(), pendingIntent);
        // The alarm outlives the process, so cancelLocalNotification finds it in the preferences.
        final String timers = readFromFile(NOTIFICATION_TIMERS_KEY, "");
        final String timer = requestCode + ":" + timeMillis + ",";
        // The leading comma makes the test match whole entries: with "13:500," stored, the timer
        // "3:500," is checked as ",3:500," against ",13:500,", finds nothing and is appended.
        if (!("," + timers).contains("," + timer)) {
            saveToFile(NOTIFICATION_TIMERS_KEY, timers + timer);
        }

        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::setNotificationTimer 2");
        }
    }

    /** "requestCode:timeMillis," for each timer set since the last cancelLocalNotification. */
    private static final String NOTIFICATION_TIMERS_KEY = "notification_timers";

    /**
     * Cancels every recorded timer and then deletes the record; "3:500,7:60000," cancels request
     * code 3 with type 500 and code 7 with type 60000. Alarms that have no entry in the record
     * stay set.
     */
    public void cancelLocalNotification() {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::cancelLocalNotification");
        }

        AlarmManager alarmMgr = (AlarmManager)mainActivity.getSystemService(Context.ALARM_SERVICE);
        // Each timer is matched by the request code and type that setNotificationTimer gave it.
        for (String timer : readFromFile(NOTIFICATION_TIMERS_KEY, "").split(",")) {
            // An empty record splits into one empty string, which is skipped.
            if (timer.isEmpty()) {
                continue;
            }
            final String[] codeAndType = timer.split(":");
            Intent intent = new Intent(mainActivity, NotificationReceiver.class);
            intent.setType(codeAndType[1]);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mainActivity, Integer.parseInt(codeAndType[0]), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmMgr.cancel(pendingIntent);
        }
        deleteFromFile(NOTIFICATION_TIMERS_KEY);
    }

    /**
     * Type 0 sets BGM volume; type 1 sets SE volume and disables effects at exactly 0, enabling
     * them for any other value; other types are ignored.
     */
    public void changeSoundVolume(final int type, final float vol) {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case 0:
                        SoundManager.get().changeBGMVolume(vol);
                        break;
                    case 1:
                        if (vol == 0) {
                            SoundManager.get().disableSE();
                        } else {
                            SoundManager.get().enableSE();
                        }
                        SoundManager.get().changeSEVolume(vol);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Posted to MainActivity's handler so finish runs there rather than on the calling thread.
     */
    public void appFinish() {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mainActivity.finish();
            }
        });
    }

    /**
     * Returns the id of the first key that is a prefix of the locale's language code, so ja gives
     * 0; unmatched languages fall through to the default. If two keys both match, HashMap order
     * decides which one wins.
     */
    public int getLanguageId() {
        Locale locale = Locale.getDefault();
        for (String key : m_languageCodes.keySet()) {
            if (locale.getLanguage().startsWith(key)) {
                return m_languageCodes.get(key);
            }
        }

        return 1;           // デフォルトは英語にしておく
    }

    /**
     * Merges a JSON array of objects such as [{"ja":"0"},{"fr":"2"}] into m_languageCodes, reading
     * each value as a string and parsing it to an int; later keys overwrite earlier ones and the
     * seeded pair. Any error is logged and stops the merge, keeping the entries added before it.
     */
    public void setAvailableLanguageCode(String language) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "setAvailableLanguageCode languageData=" + language);
        }

        try {
            final JSONArray array = new JSONArray(language);
            for (int i = 0; i < array.length(); ++i) {
                final JSONObject json = array.getJSONObject(i);
                final Iterator<?> it = json.keys();
                while (it.hasNext()) {
                    final String key = it.next().toString();
                    m_languageCodes.put(key, Integer.parseInt(json.getString(key)));
                }
            }
        } catch (final JSONException e) {
            if (BsLog.isEnable()) {
                BsLog.loge("error", "RootView::setAvailableLanguageCode ", e);
            }
        } catch (final ClassCastException e) {
            if (BsLog.isEnable()) {
                BsLog.loge("error", "RootView::setAvailableLanguageCode ", e);
            }
        } catch (final Exception e) {
            if (BsLog.isEnable()) {
                BsLog.loge("error", "RootView::setAvailableLanguageCode ", e);
            }
        }

        if (BsLog.isEnable()) {
            BsLog.logi("info", "setAvailableLanguageCode codeData=" + m_languageCodes.toString());
        }
    }

    /**
     * Starts reading master table data on a new thread, then on the calling thread reports a
     * rooted device, or else an ADB setting of 1; a rooted device never also triggers the ADB
     * report.
     */
    private void onGetMasterTableFinished(final int setLanguage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlatformWrapper.readMasterTableData(setLanguage);
            }
        }).start();

        if (RootUtil.isDeviceRooted()) {
            PlatformWrapper.onDetectedRootedDevice();
        } else {
            // Read with default 0, so a device without this setting counts as disabled.
            int enabled = Settings.Secure.getInt(mainActivity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
            if (enabled == 1) {
                PlatformWrapper.onDetectedADBEnable();
            }
        }
    }

    /**
     * Expects {"productData": ...} whose value is an array, or its string form, of objects with
     * productID and productCode, such as [{"productID":"1","productCode":"coins"}]; these become
     * the id-to-code map sent to BillingManager. Malformed JSON ends the call before any query.
     */
    public void queryItemPrices(String productDatas) {
        Map<Integer, String> skuList = new HashMap<>();
        try {
            final JSONObject itemJson = new JSONObject(productDatas);
            final JSONArray array = new JSONArray(itemJson.getString("productData"));
            for (int i = 0; i < array.length(); ++i) {
                final JSONObject json = array.getJSONObject(i);
                skuList.put(Integer.parseInt(json.getString("productID")), json.getString("productCode"));
                if (BsLog.isEnable()) {
                    BsLog.logi("info", "queryItemPrices productID=" + json.getString("productID") + ", productCode=" + json.getString("productCode"));
                }
            }
        } catch (final JSONException e) {
            if (BsLog.isEnable()) {
                BsLog.loge("error", "RootView::queryItemPrices ", e);
            }
            return;
        }

        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The reply goes back as a JSON array of productID and productPrice, with the
                // price string as the store gives it; entries without details are skipped, so the
                // array can be shorter than the request, and a null map is caught and logged with
                // no callback.
                BillingManager.get().requestSkuList(skuList, new BillingHelperListener.OnGetSkuList() {
                    @Override
                    public void onGetSkuList(Map<Integer, SkuDetailsData> skuDetailsMap) {
                        try {
                            JSONArray priceArray = new JSONArray();
                            for (Map.Entry<Integer, SkuDetailsData> skuDetailsData : skuDetailsMap.entrySet()) {
                                JSONObject json = new JSONObject();
                                final String productID = skuDetailsData.getKey().toString();
                                final SkuDetailsData skuDetail = skuDetailsData.getValue();
                                if (skuDetail == null) {
                                    BsLog.loge("error", "RootView productID=" + productID + " failed to get price!!!!");
                                    continue;
                                }

                                json.put("productID", productID);
                                json.put("productPrice", skuDetail.getPrice());
                                priceArray.put(json);

                                BsLog.logi("info", "RootView productID=" + productID + ", productPrice=" + skuDetail.getPrice());
                            }
                            PlatformWrapper.onGetItemPrices(priceArray.toString());
                        } catch (final JSONException e) {
                            if (BsLog.isEnable()) {
                                BsLog.loge("error", "RootView::queryItemPrices ", e);
                            }
                        } catch (final NullPointerException e) {
                            if (BsLog.isEnable()) {
                                BsLog.loge("error", "RootView::queryItemPrices ", e);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the URL with ACTION_VIEW only when some activity can handle it; otherwise, or if
     * starting fails, nothing happens and the engine receives no signal.
     */
    public void jumpToURL(String url, int configId) {
        Uri uri = Uri.parse(url);

        // 宛先がURI形式の場合はURL表示用
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        try {
            // URIを開けるアクティビティがある場合のみ起動する
            if (getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty() == false) {

                mainActivity.startActivity(intent);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void callLoadRewardedVideoAd() {
        mainActivity.loadRewardedVideoAd(false);
    }

    public void sendEventTrackingGGLAnalytics(String eventCategory, String eventAction, String actionLabel, int actionValue) {
        mainActivity.sendFirebaseEvent(eventCategory, eventAction, actionLabel, actionValue);
    }

    /**
     * Forwards with a value of 0 to the three-argument form, whose body is empty.
     */
    public void metapsTrackEvent(String eventCategory, String eventAction) {
        metapsTrackEvent(eventCategory, eventAction, 0);
    }

    /**
     * The three startParallel*Loads methods queue engine load steps on asyncExecutor; with four
     * threads they can all run at the same time, so any ordering between them has to come from the
     * engine.
     */
    public void startParallelPreLoads() {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PlatformWrapper.onParallelPreLoads();
            }
        });
    }

    public void startParallelPostLoads() {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PlatformWrapper.onParallelPostLoads();
            }
        });
    }

    public void startParallelSpineLoads() {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PlatformWrapper.onParallelSpineLoads();
            }
        });

    }

    /**
     * Builds a plain-text clip labelled text_data and sets it as the primary clip on the handler's
     * thread.
     */
    public void copyToClipboard(final String copyMessage) {
        if (BsLog.isEnable()) {
            BsLog.logi("info", "RootView::copyToClipboard called copyMessage = " + copyMessage);
        }

        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ClipData.Item item = new ClipData.Item(copyMessage);
                ClipDescription clipDescription = new ClipDescription("text_data", new String[]{"text/plain"});
                ClipData clipData = new ClipData(clipDescription, item);

                ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clipData);
            }
        });
    }

    /**
     * Only four names are accepted: three pin the send intent to a fixed app package, and "mail"
     * switches the type to message/rfc822 with no package, leaving the choice of app to the
     * system. An unknown name is logged and nothing is sent; a missing app produces a toast
     * instead of a crash.
     */
    public void shareBySNSApplication(final String applicationName, final String copyMessage) {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                switch (applicationName) {
                    case "line":
                        intent.setPackage("jp.naver.line.android");
                        break;
                    case "mail":
                        intent.setType("message/rfc822");
                        break;
                    case "facebook":
                        intent.setPackage("com.facebook.katana");
                        break;
                    case "twitter":
                        intent.setPackage("com.twitter.android");
                        break;
                    default:
                        if (BsLog.isEnable()) {
                            BsLog.logi("info", "RootView::shareBySNSApplication applicationName="+applicationName + " is invalid");
                        }
                        return;
                }
                intent.putExtra(Intent.EXTRA_TEXT, copyMessage);
                try {
                    mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    PlatformWrapper.showToast("Selected application is not installed");
                }
            }
        });
    }

    /**
     * A call while the dialog is already showing is ignored, not queued.
     */
    public void showDialogWebView(String dialogData) {
        if (webView != null && !webView.isShowing()) {
            webView.show(dialogData);
        }
    }

    /**
     * Without a web view the review queries answer -1 for the star and 0 for the state.
     */
    public int getReviewStar() {
        if (webView != null) {
            return webView.getReviewStar();
        }

        return -1;
    }

    public int getReviewState() {
        if (webView != null) {
            return webView.getReviewState();
        }

        return 0;
    }

    public void setGoogleReviewSystemData(String googleUserDetail, String reviewStarJavascript) {
        if (webView != null) {
            webView.setGoogleReviewSystemData(googleUserDetail, reviewStarJavascript);
        }
    }

    public void setAlwaysTableDrop(boolean drop) {
        connectionManager.setAlwaysDropTable(drop);
    }

    /**
     * Masks flagged characters with '*' and then applies NFKC, which folds compatibility forms, so
     * full-width 'Ａ' becomes 'A'. If either step throws, the input comes back unchanged, which is
     * also how a null input ends.
     */
    public String excludeInvalidCharacter(String base) {
        String result = base;
        try {
            result = Normalizer.normalize(SurrogateCheck(result), Normalizer.Form.NFKC);
        } catch (Exception e) {
            if (BsLog.isEnable()) {
                BsLog.loge("error", "RootView::excludeInvalidCharacter exception " + e + " occurred!!!! base=" + base);
            }
        }

        return result;
    }

    /**
     * Replaces every surrogate half, every U+20E3 and every char in a block UnicodeBlockCheck
     * flags with '*', one char at a time, so an emoji stored as a surrogate pair becomes two
     * asterisks: "a😀b" turns into "a**b". Each replacement swaps one char for one, so the length
     * stays fixed and nLength remains valid through the loop.
     */
    public static String SurrogateCheck(String userInfo) {

        StringBuilder builder = new StringBuilder(userInfo);

        int nLength = builder.length();

        for (int i = 0; i < nLength; i++) {

            char wChar = builder.charAt(i);

            if (Character.isHighSurrogate(wChar) || Character.isLowSurrogate(wChar) || UnicodeBlockCheck(wChar) || wChar == '\u20E3') {
                builder.replace(i, i + 1, "*");
            } else if (Character.isSurrogate(wChar)) {
                builder.replace(i, i + 1, "*");
            }
        }

        return builder.toString();
    }

    /**
     * Flags a char whose Unicode block is one of those listed; for example '→' from ARROWS and '✓'
     * from DINGBATS are flagged, while plain letters and ideographs from the main CJK block are
     * not.
     */
    private static boolean UnicodeBlockCheck(char wChar) {
        boolean bResult = false;

        Character.UnicodeBlock block = Character.UnicodeBlock.of(wChar);

        if (block == Character.UnicodeBlock.DINGBATS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.MISCELLANEOUS_TECHNICAL) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_ARROWS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.ARROWS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.SUPPLEMENTAL_ARROWS_B) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.GEOMETRIC_SHAPES) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.TRANSPORT_AND_MAP_SYMBOLS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.ALCHEMICAL_SYMBOLS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.MANDAIC) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.BATAK) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.ETHIOPIC_EXTENDED_A) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.BRAHMI) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.BAMUM_SUPPLEMENT) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.KANA_SUPPLEMENT) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.PLAYING_CARDS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS) {
            bResult = true;
        } else if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D) {
            bResult = true;
        }

        return bResult;
    }

    /**
     * Queues the engine's work item, passed as a long handle, on asyncExecutor and returns it to
     * PlatformWrapper.onRunAsync on a pool thread.
     */
    public void runAsync(final long runnable) {
        asyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PlatformWrapper.get("onRunAsync");
                PlatformWrapper.onRunAsync(runnable);
            }
        });
    }

    /**
     * A missing ConnectivityManager or no active network both give false before the network type
     * is checked.
     */
    public boolean IsCarrierLineConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            BsLog.loge("error", "RootView::IsCarrierLineConnected connectivityManager is null.");
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            BsLog.loge("error", "RootView::IsCarrierLineConnected no active network...");
            return false;
        }

        // True only when the active network is mobile and the last reported service state was in
        // service. On any other network type this returns false.
        if (activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            BsLog.loge("error", "RootView::IsCarrierLineConnected network is not carrier network... current = " + activeNetworkInfo.getType());
            return false;
        }

        BsLog.logi("error", "RootView::IsCarrierLineConnected network connected? = " + tellCallAvailable);

        return tellCallAvailable;
    }

    /**
     * Returns 1 only when GetTelecomsCarriers matches one specific carrier constant and
     * IsCarrierLineConnected is true; UNKNOWN and every other carrier give 0.
     */
    public int isSmartPassAvailable() {
        boolean isAuDevice = GetTelecomsCarriers() == ConnectionManager.TelecomsCarriers.KDDI;
        BsLog.logi("error", "RootView::isSmartPassAvailable isAuDevice = " + isAuDevice);

        if (isAuDevice && IsCarrierLineConnected()) {
            return 1;
        }

        return 0;
    }

    /**
     * Same test as isSmartPassAvailable, made against a different carrier constant.
     */
    public int isAppPassAvailable() {
        boolean isSoftbankDevice = (GetTelecomsCarriers() == ConnectionManager.TelecomsCarriers.SOFTBANK);
        BsLog.logi("error", "RootView::isAppPassAvailable isSoftbankDevice = " + isSoftbankDevice);

        if (isSoftbankDevice && IsCarrierLineConnected()) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns 1 on every call.
     */
    public int isAvailableVideoAd() {
        return 1;
    }

    public long getMemorySize() {
        return mainActivity.getMemoryMB();
    }

    /**
     * A missing activity, application context or ConnectionManager each yield UNKNOWN instead of
     * an exception.
     */
    public ConnectionManager.TelecomsCarriers GetTelecomsCarriers() {
        if (mainActivity == null) {
            return ConnectionManager.TelecomsCarriers.UNKNOWN;
        }

        Context context = mainActivity.getApplicationContext();
        if (context == null) {
            return ConnectionManager.TelecomsCarriers.UNKNOWN;
        }

        if (connectionManager == null) {
            return ConnectionManager.TelecomsCarriers.UNKNOWN;
        }

        return connectionManager.getTelecomsCarrier(context);
    }

    void startRecord() { }

    void endRecord() { }

    public int getSnsTextid() {
        return 372;
    }

    public void callTestMediation() { }

    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the activity's window through the handler; the flag
     * holds the screen on only while that window is visible.
     */
    public void setEnableKeepScreen(final boolean enable)
    {
        MainActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (enable == true) {
                    mainActivity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    mainActivity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }

    public void metapsTrackEvent(String eventCategory, String eventAction, int actionValue) {
    }

    /**
     * Both offsets come from MainActivity and are 0 when there is no activity.
     */
    public int getWindowOffsetX() {
        if (mainActivity == null) {
            return 0;
        }

        return mainActivity.GetWindowOffsetX();
    }

    public int getWindowOffsetY() {
        if (mainActivity == null) {
            return 0;
        }

        return mainActivity.GetWindowOffsetY();
    }

    /**
     * Effect slots in seResourceIds order: a constant's ordinal is its index into seResourceIds
     * and ses and the idx that playSE takes, and its lowercased name plus .wav is its file name.
     * SE_095 comes first so it has ordinal 0, the one loadSEFirst loads. Inserting or reordering
     * constants shifts every later ordinal and has to be matched in seResourceIds.
     */
    private enum SE_INDEX {
        SE_095,
        SE_001,
        SE_002,
        SE_003,
        SE_004,
        SE_005,
        SE_006,
        SE_007,
        SE_008,
        SE_009,
        SE_010,
        SE_011,
        SE_012,
        SE_013,
        SE_014,
        SE_015,
        SE_016,
        SE_017,
        SE_018,
        SE_019,
        SE_020,
        SE_021,
        SE_022,
        SE_023,
        SE_024,
        SE_025,
        SE_026,
        SE_027,
        SE_028,
        SE_029,
        SE_030,
        SE_031,
        SE_032,
        SE_033,
        SE_034,
        SE_035,
        SE_036,
        SE_037,
        SE_038,
        SE_039,
        SE_040,
        SE_041,
        SE_042,
        SE_043,
        SE_044,
        SE_045,
        SE_046,
        SE_047,
        SE_048,
        SE_049,
        SE_050,
        SE_051,
        SE_052,
        SE_053,
        SE_054,
        SE_055,
        SE_056,
        SE_057,
        SE_058,
        SE_059,
        SE_060,
        SE_061,
        SE_062,
        SE_063,
        /**
         * Placeholder at ordinal 64, matched by -1 in seResourceIds, that keeps SE_065 at ordinal
         * 65.
         */
        SE_064_UNUSED,
        SE_065,
        SE_066,
        SE_067,
        SE_068,
        SE_069,
        SE_070,
        SE_071,
        SE_072,
        SE_073,
        SE_074,
        SE_075,
        SE_076,
        SE_077,
        SE_078,
        SE_079,
        SE_080,
        SE_081,
        SE_082,
        SE_083,
        SE_084,
        SE_085,
        SE_086,
        SE_087,
        SE_088,
        SE_089,
        SE_090,
        SE_091,
        SE_092,
        SE_093,
        SE_094,
        /**
         * Placeholder at ordinal 95, matched by -1 in seResourceIds; the sound SE_095 itself lives
         * at ordinal 0.
         */
        SE_095_UNUSED,
        SE_096,
        SE_097,
        SE_098,
        SE_099,
        SE_100,
        SE_101,
        SE_102,
        SE_103,
        SE_104,
        SE_105,
        SE_106,
        SE_107,
        SE_108,
        SE_109,
        SE_110,
        SE_111,
        SE_112,
        SE_113,
        SE_114,
        SE_115,
        SE_116,
        SE_117,
        SE_118,
        SE_119,
        SE_120,
        SE_121,
        SE_122,
        SE_123,
        SE_124,
        SE_125,
        SE_126,
        SE_127,
        SE_128,
        SE_129,
        SE_130,
        SE_131,
        SE_132,
        SE_133,
        SE_134,
        SE_135,
        SE_136,
        SE_137,
        SE_138,
        SE_139,
        /**
         * The two ME sounds take ordinals 140 and 141, so SE_142 follows at 142.
         */
        ME_001,
        ME_002,
        /**
         * SE_142 to SE_163 and SE_169 to SE_180 have -1 in seResourceIds and appear in no load
         * list.
         */
        SE_142,
        SE_143,
        SE_144,
        SE_145,
        SE_146,
        SE_147,
        SE_148,
        SE_149,
        SE_150,
        SE_151,
        SE_152,
        SE_153,
        SE_154,
        SE_155,
        SE_156,
        SE_157,
        SE_158,
        SE_159,
        SE_160,
        SE_161,
        SE_162,
        SE_163,
        SE_164,
        SE_165,
        SE_166,
        SE_167,
        SE_168,
        SE_169,
        SE_170,
        SE_171,
        SE_172,
        SE_173,
        SE_174,
        SE_175,
        SE_176,
        SE_177,
        SE_178,
        SE_179,
        SE_180,
        SE_181,
        SE_182,
        SE_183,
        SE_184,
        SE_185,
        SE_186,
        SE_187,
        SE_188,
        SE_189,
        SE_190,
        SE_191,
        SE_192
    }

}
