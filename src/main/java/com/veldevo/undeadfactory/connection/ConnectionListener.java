package com.veldevo.undeadfactory.connection;

import org.json.JSONObject;

/**
 * Every callback receives the connectionIndex the caller passed, so a single listener can tell
 * apart the requests it is reporting on.
 */
public interface ConnectionListener {
    void onSucceeded(int connectionIndex, int connectionType, JSONObject receivedData);
    void onFailed(int connectionIndex, int connectionType);
    void onTimeOut(int connectionIndex, int connectionType);
    void onNotModified(int connectionIndex, int connectionType);
    void onRequestResourceSucceeded(int connectionIndex, String url, int connectionType, byte[] data, String etag, long lastModified);
    void onDoInBackgroundFailed(int connectionIndex, int connectionType);
    boolean onDoInBackground(int connectionIndex, String url, int connectionType, byte[] data, int rangeStart, int rangeEnd, int length);
}
