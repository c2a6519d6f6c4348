/*
 * Replaces the shared Store.current with a store whose purchase flow completes at once with a
 * PURCHASED record. use installs it, and reset installs a plain Store again, so a test that calls
 * use should call reset afterwards.
 */
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** For the tests alone: a store whose purchase flow is paid. */
public final class PaidStore extends Store {
    public static void use() {
        Store.current = new PaidStore();
    }

    public static void reset() {
        Store.current = new Store();
    }

    @Override
    BillingResult purchase(Activity activity, BillingFlowParams params, List<Purchase> purchases) {
        try {
            // The record names the requested SKU and the caller's account id, with a token built
            // from System.nanoTime.
            JSONObject json = new JSONObject().put("productId", params.getSkuDetails().getSku())
                    .put("purchaseToken", "token-" + System.nanoTime()).put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("obfuscatedAccountId", params.getObfuscatedAccountId());
            Purchase purchase = new Purchase(json.toString(), "store-signature");
            // The purchase is kept in the store's held list under this store's lock, then handed
            // to the caller's list, and OK is answered.
            synchronized (this) {
                held.add(purchase);
            }
            purchases.add(purchase);
            return BillingResult.of(BillingClient.BillingResponseCode.OK);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
