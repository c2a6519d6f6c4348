/*
 * Stand-in for the Play Billing library (com.android.billingclient.api), which is not served here:
 * only the members BillingHelper and BillingManager call. See Store for the stand-in store behind it.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    private BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    static BillingResult of(int responseCode) {
        return new BillingResult(responseCode, "");
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return of(responseCode);
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
