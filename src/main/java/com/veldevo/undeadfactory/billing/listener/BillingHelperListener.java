/*
 * Defines the callback interfaces through which billing operations report back: owned-purchase
 * lists, purchase results, consume results, acknowledgements and SKU detail maps. Each interface
 * declares exactly one method, so callers such as BillingManager pass them as anonymous classes
 * and continue their flow inside the callback.
 */
package com.veldevo.undeadfactory.billing.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.veldevo.undeadfactory.billing.data.SkuDetailsData;

import java.util.List;
import java.util.Map;

/**
 * Only a holder for the nested interfaces; it has no state or methods of its own.
 */
public class BillingHelperListener {
	
    /**
     * 
     * アイテム情報リスト取得結果を通知するinterfaceを定義します.
     *
     */
    public interface OnGotInventoryFinishedListener {
        /**
         * inventoryの取得結果を通知します.
         * @param purchaseList 取得結果を示すList
         */
    	void onGotInventoryFinished(List<Purchase> purchaseList);
    }
    
    /**
     * 購入終了を通知するinterfaceを定義します.
     *
     */
    public interface OnIabPurchaseFinishedListener {
        /**
         * 購入結果を通知します.
         * @param result 購入結果 (BillingResponseCode.OKなら成功)
         * @param purchase Purchase codeが返され、トランザクション完了にはこの値が必要となります
         */
        void onIabPurchaseFinished(BillingResult result, Purchase purchase);
    }
    
    /**
     * コンシューマブルアイテムの消費終了を通知するinterfaceを定義します.
     *
     */
    public interface OnConsumeFinishedListener {
        /**
         * 消費結果を通知します.
         * @param result 消費結果（BillingResponseCode.OK　なら成功）
         * @param purchase アイテム情報
         */
        void onConsumeFinished(BillingResult result, Purchase purchase);
    }
    
    /**
     * BillingManager treats a null purchase here as a failed acknowledgement and reports failure
     * code 8.
     */
    public interface OnAcknowledgedFinishedListener {
        void onAcknowledgedFinished(Purchase purchase);
    }
    
    public interface OnGetSkuList {
    	/**
    	 * The map is keyed by Integer, matching the key type of the id map that
    	 * BillingManager.requestSkuList forwards.
    	 */
    	void onGetSkuList(Map<Integer, SkuDetailsData> skuDetails);
    }
}
