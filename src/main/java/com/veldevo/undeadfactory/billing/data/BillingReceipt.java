/*
 * Wraps one Play Billing purchase and exposes only its first sku as the product id.
 */
package com.veldevo.undeadfactory.billing.data;

import com.android.billingclient.api.Purchase;

/**
 * The receipt of one purchase.
 */
public class BillingReceipt {
    private final Purchase purchase;

    public BillingReceipt(Purchase purchase) {
        this.purchase = purchase;
    }

    public String getProductId() {
        return purchase.getSkus().get(0);
    }
}
