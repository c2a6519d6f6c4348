package com.veldevo.undeadfactory.connection;

import org.json.JSONObject;

/**
 * Every callback receives the requestCode the caller passed, so a single listener can tell apart
 * the requests it is reporting on.
 */
public interface ConnectionListener {
    void onSucceeded(int requestCode, int platformApiId, JSONObject result);
    void onFailed(int requestCode, int platformApiId);
    void onTimeOut(int requestCode, int platformApiId);
    void onNotModified(int requestCode, int platformApiId);
    void onRequestResourceSucceeded(int requestCode, String url, int overwrite, byte[] data, String version, long length);
    void onDoInBackgroundFailed(int requestCode, int type);
    boolean onDoInBackground(int requestCode, String url, int httpMethod, byte[] postData, int platformApiId, int startPass, int timeout);
}
