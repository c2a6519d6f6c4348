/*
 * Java side of the bridge to the native library "Zombie": the static block loads it, and the
 * native methods carry engine lifecycle, per-frame update and render calls, and callbacks for text
 * entry, billing, accounts, networking and chat into native code. Methods marked synchronized all
 * lock PlatformWrapper.class, so Update, onBackPressed, onEditTextReturn and the other
 * synchronized callbacks never run at the same time as each other, while the unsynchronized ones
 * are not serialized by that lock. get lazily creates one shared instance and logs the caller's
 * name with the current thread.
 */
package com.veldevo.undeadfactory;

import android.content.res.AssetManager;

public class PlatformWrapper {

    static {
        // An UnsatisfiedLinkError from loading is swallowed, so the class still initializes and
        // ThreadLogger runs only when the load succeeded; any native method called afterwards then
        // throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("Zombie");
            ThreadLogger("PlatformWrapper::Create");
        } catch(UnsatisfiedLinkError e) {}
    }

    public static native void setAssetManager(AssetManager assetManager);
    public static native void setEnv();
    public static native void Render();
    /**
     * UpdateTask calls this once per frame with the elapsed time in seconds, a flag set when a
     * 1/30 s tick passed, the touch action and pointer ID, the first pointer's coordinates minus
     * the window offset, a scale value, the pointer count and the coordinates of pointer index 1.
     */
    public static synchronized native void Update(float localElapsed, boolean ticked, int action, int pointer_index, float x, float y, float scale, int pointer_max, float ax, float ay);
    public static native void Swap();
    public static native void onCreate(RootView view);
    /**
     * Takes storage paths, a device string, the surface rectangle, pack and image sizes and two
     * flags in this order; being unsynchronized, it is not serialized with the synchronized
     * callbacks.
     */
    public static native void onSurfaceFirstChanged(String downloadElementPath, String device, String debugPath, String databasePath, String resDatabasePath, String downloadPath, int x,
                                                                 int y, int w, int h, int packWidth, int packHeight, int imageWidth, int imageHeight, boolean createGLES3Context, boolean isLowMemory);
    public static native void onSurfaceChanged(int x, int y, int w, int h, int packWidth, int packHeight, int imageWidth, int imageHeight);
    public static native void onResume();
    public static native void onPause();
    public static native void onStop();
    public static native void onRestart();
    public static native void onDestroy();
    public static native void onBeforeScreenRotate();
    public static native void onScreenRotated(int orientation);
    public static native boolean isScreenRotatable();
    /**
     * Synchronized, so a back press delivered from another thread waits while Update holds the
     * class lock.
     */
    public static synchronized native void onBackPressed();
    public static native void onDetectedRootedDevice();
    public static native void onDetectedADBEnable();
    public static native int getUserID();
    public static native void onTimeChanged();
    public static native void onRenderStart();

    /* ****************************************************************************** */
    // public API
    /* ****************************************************************************** */
    public static synchronized native void onEditTextReturn(String text);
    public static synchronized native void showToast(String text);
    public static native void onLoadSoundVillageFinished();
    public static native void onRunAsync(long runnable_id);

    /* ****************************************************************************** */
    // public API buy
    /* ****************************************************************************** */
    public static synchronized native void onGetItemPrices(String json);
    /**
     * Billing results enter native code under the same class lock as Update, so they do not
     * overlap a frame's update.
     */
    public static synchronized native void onBillingSuccess(int item_code, boolean consume, int quantity);
    public static synchronized native void onBillingFailure(int item_code);
    public static synchronized native void onNoticeUnconsumedBillingItem();

    /* ****************************************************************************** */
    // public API SNS
    /* ****************************************************************************** */
    public static synchronized native void onSnsFailed();
    public static synchronized native void onSnsLoginChange(String sig);

    /* ****************************************************************************** */
    // public API aid
    /* ****************************************************************************** */
    public static synchronized native void onGcmApnsRegistrationKeyReturn(String googlePlayServicesID);
    public static synchronized native void onRewardedVideoAdRequest();
    public static synchronized native void onCancelVideoAdRequest(int failed);
    public static synchronized native void onAddConsumedItem(int item_code, int quantity);
    public static synchronized native void onAddManifactureItem(int item_code, int quantity);
    public static synchronized native void setInviteCode(String code);

    /* ****************************************************************************** */
    // public API Linkage Account
    /* ****************************************************************************** */
    public static synchronized native void onLinkageAccountSignInComplete(String accountID, int accountCode);
    public static synchronized native void onLinkageAccountSignInFailed(int pinter_index);
    public static synchronized native void onLinkageAccountSignOutComplete(int gmemberuid, int resetFromFlag);

    /* ****************************************************************************** */
    // public API EventAction
    /* ****************************************************************************** */
    public static native void onParallelPreLoads();
    public static native void onLoadBGMFinished();
    public static native void onLoadSoundBattleFinished();
    /**
     * parseTableJSON, updateCRC and saveResource return a boolean from native code, and
     * getFilePath and getUrlText return strings produced there.
     */
    public static native boolean parseTableJSON(String json, boolean drop_table);
    public static native void onParallelPostLoads();
    /**
     * onConnectionFinished is synchronized while the loading and resource calls around it are not,
     * so only it waits for a running Update.
     */
    public static synchronized native void onConnectionFinished(int connection_type, int result, String received_data, int connection_index);
    public static native void readMasterTableData(int table_id);
    public static native String getFilePath(String file_name);
    public static native boolean saveResource(String url, int connection_type, byte[] data, int size, int range_start, int range_end, int length, int connection_index);
    public static native String getUrlText(int urlId);
    public static native int getAccountCode();
    public static native boolean updateCRC(String crc_list_json);
    public static native int GetConnectionNum();
    public static native void onParallelSpineLoads();

    /* ****************************************************************************** */
    // public Api Chat
    /* ****************************************************************************** */
    public static native void onGlobalChatNotified(String body);
    public static native void onClanChatNotified(String body);

    /* ****************************************************************************** */
    // static methods
    /* ****************************************************************************** */

    private static PlatformWrapper platformWrapper = null;
    /**
     * Creates the instance on the first call without locking, then logs methodName with the
     * calling thread's name; the class has no instance fields, so the instance holds no state.
     */
    public static PlatformWrapper get(String methodName) {
        if( platformWrapper == null ) {
            platformWrapper = new PlatformWrapper();
        }

        ThreadLogger(methodName);
        return platformWrapper;
    }

    /**
     * Logs only when BsLog is enabled; the thread name shows which thread reached the bridge.
     */
    public static void ThreadLogger(String methodName) {
        if (BsLog.isEnable())
            BsLog.logi( "info",
                    "PlatformWrapper::ThreadLogger methodName= " + methodName + ", thread=" + Thread.currentThread().getName().toString());
    }
}
