/*
 * Stand-in for the Play Billing library (com.android.billingclient.api), which is not served here:
 * only the members BillingHelper and BillingManager call. See Store for the stand-in store behind it.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** A connection to the store; every answer arrives on the main thread. */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here, and build() doesn't require it, unlike the library, whose build() throws
         * without enablePendingPurchases().
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always ends ready with OK once posted, unlike the library, whose setup can report other
     * codes.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(BillingResult.of(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        // A fixed answer in this stub: only subscriptions are supported, while the library answers
        // for the device.
        return BillingResult.of(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    /** Answers the details of the asked products that the store's catalogue holds. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED), null);
                    return;
                }
                List<SkuDetails> found = new ArrayList<>();
                for (SkuDetails details : Store.current.catalogue()) {
                    if (params.getSkusList().contains(details.getSku()) && params.getSkuType().equals(details.getType())) {
                        found.add(details);
                    }
                }
                responseListener.onSkuDetailsResponse(BillingResult.of(BillingResponseCode.OK), found);
            }
        });
    }

    /** Answers the purchases of this type that the store holds and that are not consumed. */
    public void queryPurchasesAsync(final String skuType, final PurchasesResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
                    return;
                }
                responseListener.onQueryPurchasesResponse(BillingResult.of(BillingResponseCode.OK), Store.current.purchases(skuType));
            }
        });
    }

    /** Starts the store's purchase flow; its outcome reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(final Activity activity, final BillingFlowParams params) {
        if (!ready) {
            return BillingResult.of(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = new ArrayList<>();
                BillingResult result = Store.current.purchase(activity, params, purchases);
                listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases);
            }
        });
        return BillingResult.of(BillingResponseCode.OK);
    }

    /**
     * No ready check here, unlike the library, which answers SERVICE_DISCONNECTED when not
     * connected; acknowledgePurchase below is the same.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(Store.current.consume(params.getPurchaseToken()), params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(final AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(Store.current.acknowledge(params.getPurchaseToken()));
            }
        });
    }
}
