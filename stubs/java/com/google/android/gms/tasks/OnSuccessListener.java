/*
 * Stand-in for Google Play services tasks, which is not served here: only the members the Firebase
 * stand-ins hand out.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
