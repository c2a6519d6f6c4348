/*
 * Stand-in for the Facebook SDK (com.facebook, .login, .appevents), a sign-in service that is not
 * rebuilt: only the members FacebookUtil calls, reaching no server. A login starts a login activity
 * for a result; the result handed back to the CallbackManager completes it: RESULT_OK carrying the
 * user's id and name makes that profile current and calls onSuccess, RESULT_CANCELED calls onCancel.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile {
    private static Profile current = null;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    /** Makes the profile current and tells the trackers. */
    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> listeners;
        synchronized (Profile.class) {
            old = current;
            current = profile;
            listeners = new ArrayList<>(trackers);
        }
        for (ProfileTracker tracker : listeners) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    @Override
    public String toString() {
        return "Profile{id=" + id + ", name=" + name + "}";
    }
}
