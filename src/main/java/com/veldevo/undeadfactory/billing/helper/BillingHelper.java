/*
 * Holds one BillingClient and holds back work until its connection is up. whenConnected either
 * runs a request at once or queues it, and once setup succeeds the queue is drained after held
 * subscriptions are asked for. Every details query fills detailsBySku, and requestSkuList maps
 * those details back to the game's integer ids in skuDetails. callBilling looks up or fetches a
 * product's details before launching the flow, and keeps the listener and sku so
 * onPurchasesUpdated can answer once. Consume and acknowledge go straight to the client without
 * waiting for the connection.
 */
package com.veldevo.undeadfactory.billing.helper;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.billing.data.SkuDetailsData;
import com.veldevo.undeadfactory.billing.listener.BillingHelperListener;
import com.veldevo.undeadfactory.billing.listener.BillingHelperStartupListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Drives the Play Billing library for BillingManager: connects, queries product details and
 * purchases, runs the purchase flow, consumes and acknowledges. Requests made before the
 * connection is ready wait for it. Listeners are called on the main thread.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    /**
     * Logging switch and tag; enableDebugLogging can change both later.
     */
    private boolean debugLog;
    private String debugTag = "BillingHelper";

    private final Activity activity;
    private final BillingClient billingClient;
    /**
     * Requests queued while not connected. whenConnected adds to this list under its lock, and the
     * setup callback copies and clears it under the same lock, then runs the copies outside it.
     */
    private final List<Runnable> waitingForConnection = new ArrayList<>();
    /**
     * Written from the billing callbacks and by dispose; while it is false, whenConnected queues
     * requests instead of running them.
     */
    private boolean connected = false;
    private boolean subscriptionsSupported = false;
    /**
     * The first held subscription found at setup; null when there is none, or before setup has
     * answered.
     */
    private Purchase subscriptionPurchase = null;

    /** Details by the game's product id, and by sku for the purchase flow. */
    private final Map<Integer, SkuDetailsData> skuDetails = Collections.synchronizedMap(new TreeMap<Integer, SkuDetailsData>());
    /**
     * Filled by every details response and keyed by the store's sku. callBilling reads it to skip
     * a second query, and requestSkuList reads it to translate skus back to ids.
     */
    private final Map<String, SkuDetails> detailsBySku = Collections.synchronizedMap(new HashMap<String, SkuDetails>());

    /**
     * Volatile so duringPurchaseAsyncOperation can be read from another thread. It is set by
     * callBilling and cleared when the flow answers or fails to start.
     */
    private volatile boolean purchaseInProgress = false;
    /**
     * The sku and listener of the purchase in flight; onPurchasesUpdated matches the store's
     * purchases against purchasingSku and takes the listener once.
     */
    private String purchasingSku = null;
    private BillingHelperListener.OnIabPurchaseFinishedListener purchaseListener = null;

    /**
     * Purchases are verified by the game server that BillingManager sends them to, so the keys
     * are not used here.
     */
    public BillingHelper(Activity activity, boolean log, String base64Key, String updateKey, final BillingHelperStartupListener listener) {
        this.activity = activity;
        this.debugLog = log;
        // This listener receives every purchase update; the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                logDebug("setup finished: " + result.getResponseCode());
                // Any response other than OK leaves connected false, so queued requests stay
                // queued and the startup listener is not called.
                connected = result.getResponseCode() == BillingResponseCode.OK;
                if (!connected) {
                    return;
                }
                // Subscription support is read only once, at setup.
                subscriptionsSupported = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingResponseCode.OK;
                // Held subscriptions are asked for before the queue is drained, but the answer
                // arrives asynchronously, so queued requests may finish first.
                queryPurchases(BillingClient.SkuType.SUBS, new BillingHelperListener.OnGotInventoryFinishedListener() {
                    @Override
                    public void onGotInventoryFinished(List<Purchase> purchaseList) {
                        // Only the first held subscription is kept. An empty list, which
                        // queryPurchases also gives on an error, means none.
                        subscriptionPurchase = purchaseList.isEmpty() ? null : purchaseList.get(0);
                        if (listener != null) {
                            listener.onIabHelperSetupFinished();
                            // Reports 1 when the kept subscription is PURCHASED, otherwise 0. The
                            // purchase time in milliseconds is still given for a pending
                            // subscription and is 0 only when there is none.
                            listener.onSubscriptionState(isSubscriptionItemPurchased() ? 1 : 0,
                                    subscriptionPurchase != null ? subscriptionPurchase.getPurchaseTime() : 0);
                        }
                    }
                });
                List<Runnable> waiting;
                synchronized (waitingForConnection) {
                    // Copied and cleared under the lock and run outside it, so the queued
                    // runnables never run while holding the lock.
                    waiting = new ArrayList<>(waitingForConnection);
                    waitingForConnection.clear();
                }
                for (Runnable runnable : waiting) {
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * Runs the request at once when connected, otherwise queues it; the check and the add share
     * the lock that the drain uses.
     */
    private void whenConnected(Runnable runnable) {
        synchronized (waitingForConnection) {
            if (!connected) {
                waitingForConnection.add(runnable);
                return;
            }
        }
        runnable.run();
    }

    /**
     * After this, connected is false, so later requests wait in the queue.
     */
    public void dispose() {
        billingClient.endConnection();
        connected = false;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        debugTag = tag;
    }

    private void logDebug(String msg) {
        if (debugLog) BsLog.logd(debugTag, msg);
    }

    /**
     * Asks the store for the products in idMap and answers the details of those it knows, by the
     * same ids; unknown products are left out.
     */
    public void requestSkuList(final Map<Integer, String> idMap, final BillingHelperListener.OnGetSkuList listener) {
        // The store is asked for the map's values. Example: with {1:"a", 2:"b"} and the store
        // knowing only "a", the answer is {1: details of a}; details from an earlier query also
        // count, since detailsBySku keeps them.
        querySkuDetails(new ArrayList<>(idMap.values()), BillingClient.SkuType.INAPP, new Runnable() {
            @Override
            public void run() {
                Map<Integer, SkuDetailsData> found = new TreeMap<>();
                for (Map.Entry<Integer, String> entry : idMap.entrySet()) {
                    SkuDetails details = detailsBySku.get(entry.getValue());
                    if (details != null) {
                        found.put(entry.getKey(), new SkuDetailsData(details));
                    }
                }
                // putAll only adds and replaces, so ids missing from this answer keep any earlier
                // details in skuDetails.
                skuDetails.putAll(found);
                listener.onGetSkuList(found);
            }
        });
    }

    private void querySkuDetails(final List<String> skus, final String skuType, final Runnable then) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(skuType).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        logDebug("sku details: " + result.getResponseCode());
                        // The follow-up runs even when the query failed or the list is null, so
                        // callers must read detailsBySku rather than assume their skus arrived.
                        if (list != null) {
                            for (SkuDetails details : list) {
                                detailsBySku.put(details.getSku(), details);
                            }
                        }
                        then.run();
                    }
                });
            }
        });
    }

    /**
     * The copy is taken under the map's own lock, which iterating a synchronizedMap needs; callers
     * may change the copy freely.
     */
    public Map<Integer, SkuDetailsData> getSkuDetails() {
        synchronized (skuDetails) {
            return new TreeMap<>(skuDetails);
        }
    }

    public boolean duringPurchaseAsyncOperation() {
        return purchaseInProgress;
    }

    /** Answers the consumable purchases the store still holds; never null. */
    public void checkRestore(BillingHelperListener.OnGotInventoryFinishedListener listener) {
        queryPurchases(BillingClient.SkuType.INAPP, listener);
    }

    private void queryPurchases(final String skuType, final BillingHelperListener.OnGotInventoryFinishedListener listener) {
        whenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        List<Purchase> held = new ArrayList<>();
                        // Any non-OK result is passed on as an empty list, which cannot be told
                        // apart from holding nothing.
                        if (result.getResponseCode() == BillingResponseCode.OK && purchases != null) {
                            held.addAll(purchases);
                        }
                        listener.onGotInventoryFinished(held);
                    }
                });
            }
        });
    }

    /**
     * Runs the store's purchase flow for sku. The listener hears the store's answer with the
     * purchase, or a result without one when the flow could not start.
     */
    public void callBilling(boolean consumable, final String sku, final String payload, final BillingHelperListener.OnIabPurchaseFinishedListener listener) {
        // Set before anything else, so duringPurchaseAsyncOperation reads true even while the
        // details query or the connection is still pending.
        purchaseInProgress = true;
        // consumable selects INAPP, otherwise SUBS; the type only matters when the details must be
        // fetched first.
        final String skuType = consumable ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
        Runnable launch = new Runnable() {
            @Override
            public void run() {
                SkuDetails details = detailsBySku.get(sku);
                // A sku the store does not know ends at once with ITEM_UNAVAILABLE and no
                // purchase.
                if (details == null) {
                    finishPurchase(listener, BillingResponseCode.ITEM_UNAVAILABLE);
                    return;
                }
                purchasingSku = sku;
                purchaseListener = listener;
                BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).setObfuscatedAccountId(payload).build();
                BillingResult result = billingClient.launchBillingFlow(activity, params);
                // When the flow does not start, the kept listener is dropped so a later
                // onPurchasesUpdated cannot answer it a second time.
                if (result.getResponseCode() != BillingResponseCode.OK) {
                    purchaseListener = null;
                    finishPurchase(listener, result.getResponseCode());
                }
            }
        };
        // Known details skip the query; otherwise the details are fetched first, as a one-item
        // list of the chosen type.
        if (detailsBySku.containsKey(sku)) {
            whenConnected(launch);
        } else {
            querySkuDetails(Collections.singletonList(sku), skuType, launch);
        }
    }

    /**
     * Clears the busy flag and answers with a result built from the response code alone, with no
     * purchase.
     */
    private void finishPurchase(BillingHelperListener.OnIabPurchaseFinishedListener listener, int responseCode) {
        purchaseInProgress = false;
        listener.onIabPurchaseFinished(BillingResult.newBuilder().setResponseCode(responseCode).build(), null);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        logDebug("purchases updated: " + result.getResponseCode());
        // The listener is taken and cleared first, so each purchase flow is answered only once;
        // updates that arrive with no flow in progress are dropped here.
        BillingHelperListener.OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        purchaseInProgress = false;
        if (listener == null) {
            return;
        }
        Purchase bought = null;
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // When several purchases carry the sku, the last one in the list is answered; if
                // none matches, null is sent with the store's result.
                if (purchase.getSkus().contains(purchasingSku)) {
                    bought = purchase;
                }
            }
        }
        listener.onIabPurchaseFinished(result, bought);
    }

    public Purchase getSubscriptionPurchase() {
        return subscriptionPurchase;
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * A pending subscription counts as not purchased.
     */
    public boolean isSubscriptionItemPurchased() {
        return subscriptionPurchase != null && subscriptionPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED;
    }

    /**
     * Does not wait for the connection; the listener gets the purchase on OK, or null for any
     * other code.
     */
    public void acknowledgePurchase(final Purchase purchase, final BillingHelperListener.OnAcknowledgedFinishedListener listener) {
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                listener.onAcknowledgedFinished(result.getResponseCode() == BillingResponseCode.OK ? purchase : null);
            }
        });
    }

    /**
     * Also sent straight to the client; the listener hears the store's result together with the
     * purchase, whatever the outcome.
     */
    public void consumePurchase(final Purchase purchase, final BillingHelperListener.OnConsumeFinishedListener listener) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                listener.onConsumeFinished(result, purchase);
            }
        });
    }
}
