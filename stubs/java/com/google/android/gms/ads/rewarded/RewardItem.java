/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: only the members AdMobManager
 * calls. Initialisation completes, every load delivers an ad, and show() plays the ad to its end at
 * once (shown, reward earned, dismissed). It reaches no server.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
