/*
 * Stand-in for the Play Billing library (com.android.billingclient.api), which is not served here:
 * only the members BillingHelper and BillingManager call. See Store for the stand-in store behind it.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
