/*
 * Stand-in for the Play Billing library (com.android.billingclient.api), which is not served here:
 * only the members BillingHelper and BillingManager call. See Store for the stand-in store behind it.
 */
package com.android.billingclient.api;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The stand-in store. It never takes money: its purchase flow answers as a user who cancels, it
 * holds no purchase, and it knows the products of catalog.json (sku, type, price) beside it.
 */
class Store {
    /** The store in use. */
    static Store current = new Store();

    /** Purchases made and not yet consumed. */
    protected final List<Purchase> held = new ArrayList<>();
    private List<SkuDetails> catalogue;

    synchronized List<SkuDetails> catalogue() {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            try (InputStream in = Store.class.getResourceAsStream("catalog.json")) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                JSONArray items = new JSONArray(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    item.put("productId", item.getString("sku"));
                    item.put("title", item.getString("sku"));
                    catalogue.add(new SkuDetails(item.toString()));
                }
            } catch (IOException | JSONException | NullPointerException e) {
                throw new IllegalStateException("the stand-in store's catalog.json cannot be read", e);
            }
        }
        return catalogue;
    }

    /** The purchase flow: the user cancels. */
    BillingResult purchase(Activity activity, BillingFlowParams params, List<Purchase> purchases) {
        return BillingResult.of(BillingClient.BillingResponseCode.USER_CANCELED);
    }

    /** The held purchases whose product has this type in the catalogue. */
    synchronized List<Purchase> purchases(String skuType) {
        List<Purchase> ofType = new ArrayList<>();
        for (Purchase purchase : held) {
            for (SkuDetails details : catalogue()) {
                if (purchase.getSkus().contains(details.getSku()) && details.getType().equals(skuType)) {
                    ofType.add(purchase);
                }
            }
        }
        return ofType;
    }

    synchronized BillingResult consume(String purchaseToken) {
        for (Iterator<Purchase> it = held.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return BillingResult.of(BillingClient.BillingResponseCode.OK);
            }
        }
        return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
    }

    synchronized BillingResult acknowledge(String purchaseToken) {
        for (Purchase purchase : held) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return BillingResult.of(BillingClient.BillingResponseCode.OK);
            }
        }
        return BillingResult.of(BillingClient.BillingResponseCode.ITEM_NOT_OWNED);
    }
}
