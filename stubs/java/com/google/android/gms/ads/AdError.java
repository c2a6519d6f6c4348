/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members AdMobManager
 * calls. Initialisation completes, every load delivers an ad, and show() plays the ad to its end at
 * once (shown, reward earned, dismissed). It reaches no server.
 */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
