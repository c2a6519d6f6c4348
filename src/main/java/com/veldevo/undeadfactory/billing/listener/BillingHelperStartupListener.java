package com.veldevo.undeadfactory.billing.listener;

/**
 * 
 * セットアップの終了を通知するリスナです.
 *
 */
public interface BillingHelperStartupListener {
    /**
     * セットアップの終了を通知します.
     */
    void onIabHelperSetupFinished();
	
    /**
     * 定期課金の利用状況を通知します.
     * @param
     * state	定期課金購入済フラグ
     * 
     * @param
     * purchaseTime	定期課金商品の購入時刻
     */
    void onSubscriptionState(int state, long purchaseTime);
}
