/*
 * Application class that switches BsLog off at startup, so the log call after it prints nothing.
 */
package com.veldevo.undeadfactory;

import androidx.multidex.MultiDexApplication;

public class GlobalApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        BsLog.setEnable(false);
        BsLog.logi("GlobalApplication", "onCreate");
    }
}
