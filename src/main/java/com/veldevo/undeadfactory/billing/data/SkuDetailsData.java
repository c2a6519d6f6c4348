/*
 * Wraps one store SkuDetails and passes on its sku and its price, both as the store's formatted
 * text and in micro-units.
 */
package com.veldevo.undeadfactory.billing.data;

import com.android.billingclient.api.SkuDetails;

/**
 * The store's details of one product.
 */
public class SkuDetailsData {
    private final SkuDetails details;

    public SkuDetailsData(SkuDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getSku();
    }

    /**
     * Micro-units are millionths of the currency unit: 1,990,000 stands for 1.99.
     */
    public long getPriceAmountMicros() {
        return details.getPriceAmountMicros();
    }

    public String getPrice() {
        return details.getPrice();
    }
}
