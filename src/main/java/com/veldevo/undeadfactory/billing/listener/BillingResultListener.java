package com.veldevo.undeadfactory.billing.listener;

import com.veldevo.undeadfactory.billing.data.BillingReceipt;

/**
 * 
 * 課金実行結果を通知するリスナです.
 *
 */
public interface BillingResultListener {
	
	/**
	 * 課金が正常に完了したことを通知します.<br>
	 * 
	 * @param
	 * receipt	BillingReceipt情報
	 * 
	 * @param
	 * addItem	アイテム加算フラグ
	 * 
	 * @param
	 * packageID	消耗型課金商品の場合： 0<br>
	 * サブスクリプションの場合：課金リクエストを送ったときに指定した packageID<br>
	 */
	public abstract void onCompleted(BillingReceipt receipt, boolean addItem, int packageID);
	
	/**
	 * 課金がキャンセルされたことを通知します.
	 */
	public abstract void onCanceled();
	
	/**
	 * 課金に失敗したことを通知します.
	 * 
	 * @param
	 * failureReason	課金失敗理由を指すエラーコード <br>
	 * -1	定義されていないエラー  <br>
	 * 0 - 99	校閲処理でのエラー  <br>
	 * 100 - 199	サーバからのエラー  <br>
	 *200以上	その他のエラー  <br>
	 */
	public abstract void onFailed(int failureReason);
	
	/**
	 * リストア情報が存在し,リストアの処理が必要であることを通知します.
	 */
	public abstract void onNeedRestore();
}
