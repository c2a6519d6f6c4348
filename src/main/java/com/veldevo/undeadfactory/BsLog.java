/*
 * Gates Android logcat output behind one static switch: each logi, loge, logw and logd call
 * forwards to android.util.Log only while setEnable(true) is in effect, and isEnable lets callers
 * skip building messages.
 */
package com.veldevo.undeadfactory;

import android.util.Log;

public class BsLog {
    /**
     * Shared by all callers and off until setEnable(true) runs.
     */
    private static boolean mEnable = false;

    public static void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static boolean isEnable() {
        return mEnable;
    }

    public static void logi(String tag, String msg) {
        if( mEnable) Log.i(tag, msg);
    }

    public static void loge(String tag, String msg) {
        if( mEnable) Log.e(tag, msg);
    }

    public static void loge(String tag, String msg, Throwable tr) {
        if( mEnable) Log.e(tag, msg, tr);
    }

    public static void logw(String tag, String msg) {
        if( mEnable )Log.w(tag, msg);
    }

    public static void logd(String tag, String msg) {
        if( mEnable )Log.d(tag, msg);
    }
}
