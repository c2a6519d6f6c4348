/*
 * Stand-in for the Facebook SDK (com.facebook, .login, .appevents), a sign-in service that is not
 * rebuilt: only the members FacebookUtil calls, reaching no server. A login starts a login activity
 * for a result; the result handed back to the CallbackManager completes it: RESULT_OK carrying the
 * user's id and name makes that profile current and calls onSuccess, RESULT_CANCELED calls onCancel.
 */
package com.facebook;

/** Hears of every change of the current profile from its creation on. */
public abstract class ProfileTracker {
    public ProfileTracker() {
        synchronized (Profile.class) {
            Profile.trackers.add(this);
        }
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
