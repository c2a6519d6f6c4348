/*
 * Runs in-app purchases as a single shared instance. requestBuy shows a spinner and first asks the
 * helper for owned purchases that are not yet completed. If any exist, it stores them and reports
 * onNeedRestore, and requestRestoreTransaction finishes them later; otherwise it starts the
 * purchase flow. A purchased consumable is sent with its signature to a server on a background
 * task, and onBillingConnectionFinished then consumes it or maps the server code to a failure;
 * other item types are acknowledged instead. initialize must run first because mHandler is used
 * without a null check, and every outcome passes through one of the result methods, which hide the
 * spinner and clear the listener.
 */
package com.veldevo.undeadfactory.billing.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.PlatformWrapper;
import com.veldevo.undeadfactory.RootView;
import com.veldevo.undeadfactory.billing.SVProgressHUD;
import com.veldevo.undeadfactory.billing.data.BillingReceipt;
import com.veldevo.undeadfactory.billing.data.SkuDetailsData;
import com.veldevo.undeadfactory.billing.helper.Base64;
import com.veldevo.undeadfactory.billing.helper.BillingHelper;
import com.veldevo.undeadfactory.billing.listener.BillingHelperListener;
import com.veldevo.undeadfactory.billing.listener.BillingHelperStartupListener;
import com.veldevo.undeadfactory.billing.listener.BillingResultListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 課金処理を管理するクラスです.
 * 
 */
public class BillingManager {
	
	/**
	 * Eagerly created singleton; all callers share the per-purchase fields below, so only one
	 * purchase's state is held at a time.
	 */
	private static final BillingManager self = new BillingManager();
	public static BillingManager get() { return self; }
	
	/**
	 * Private so instances come only from get().
	 */
	private BillingManager() { }
	
	public static final String TAG = "BillingManager";

	/**
	 * Spinner, consume and acknowledge work is posted here; it stays null until initialize, so
	 * those paths must not run before it.
	 */
	private Handler mHandler;
	
	/**
	 * Source of the connection manager that requestAddItem uses to send the receipt to the server.
	 */
	private RootView mRootView;
	
	//ViewのContext
	private static Activity mActivity;
	
	// BillingHelperインスタンス
	private BillingHelper mBillingHelper = null;
	
	// 課金結果を通知するリスナーオブジェクト
	private BillingResultListener mResultListener = null;
	
	// 購入情報解析
	private Purchase mCurrentPurchase = null;
	
	// リストア情報解析
	private List<Purchase> mRestorePurchases = new ArrayList<Purchase>();
	
	// ログ出力
	private boolean mLogEnable = false;
	
	// レシートデータ
	private BillingReceipt mBillingReceipt = null;
	
	// 購入アイテムのタイプ
	private boolean mConsumableItemPurchase = false;
	
	private long mVersionCode = 0;
	private String mConsumableItemMessage = null;
	
	// 課金URL
	private String mPurchaseUrl = null;
	/**
	 * Set by addItemConnect and read by the background task, because the task itself receives only
	 * an empty string parameter.
	 */
	private String mUrl = null;
	
	// 待機インジケータ
	private static ProgressDialog progress = null;
	
	/**
	 * Set true as soon as a show is posted, and set false only after the hide runnable has run on
	 * the handler thread, so repeated show or hide calls post at most once.
	 */
	private boolean showProgress = false;
	
	/**
	 * 
	 * 課金クライアントを初期化します.
	 * 
	 * @param
	 * handler	サブスレッドからUIスレッドに処理を転送するためのハンドラ
	 * 
	 * @param
	 * activity	Viewコントローラーの"this"
	 * 
	 * @param
	 * base64EncodePublicKey GooglePlayがあたえるアプリケーションの公開鍵（Base64文字列）
	 */
	public void initialize(Activity activity, RootView rootView, Handler handler, String base64EncodePublicKey){
		// Delegates with no update key and no startup listener.
		this.initialize(activity, rootView, handler, base64EncodePublicKey, null, null);	
	}
	
	/**
	 * 
	 * 課金クライアントを初期化します.
	 * 
	 * @param
	 * handler	サブスレッドからUIスレッドに処理を転送するためのハンドラ
	 * 
	 * @param
	 * activity	Viewコントローラーの"this"
	 * 
	 * @param
	 * base64EncodePublicKey GooglePlayがあたえるアプリケーションの公開鍵（Base64文字列）
	 * 
	 * @param
	 * updatePublicKey セキュリティーアップデート用の公開鍵（Base64文字列）
	 * 
	 * @param
	 * listener セットアップの終了を通知するリスナです (不要の場合はnull)
	 */
	public void initialize(final Activity activity, final RootView rootView, Handler handler, String base64EncodePublicKey, String updatePublicKey, BillingHelperStartupListener listener)
	{
		mHandler = handler;
		mActivity = activity;
		mRootView = rootView;
		
		// The helper receives the log flag as it stands now; later changes reach it through
		// setLogEnable.
		mBillingHelper = new BillingHelper(activity, mLogEnable, base64EncodePublicKey, updatePublicKey, listener);
	}
	
	/**
	 * 
	 * 解放処理を行います.
	 */
	public void release() {
		// After release, the guarded methods below do nothing or return their defaults until
		// initialize runs again.
		if (mBillingHelper != null) {
			mBillingHelper.dispose();
			mBillingHelper = null;
		}
	}
	
	/**
	 * 
	 * 消費型アイテム購入時にサーバーへ送信するユーザー情報を設定します.
	 * 
	 * @param
	 * purchaseUrl 課金URL
	 * 
	 * @param
	 * versionCode アプリバージョンID
	 */
	public void setConsumableUserInfo(String purchaseUrl, long versionCode){
		// A null purchaseUrl here makes any later consumable purchase fail in addItemConnect with
		// code 8 being skipped and code 6 reported.
		mPurchaseUrl = purchaseUrl;
		mVersionCode = versionCode;
	}
	
	
	/**
	 * 
	 * GooglePlayへ商品リストをリクエストします.<br>
	 * 
	 * @param
	 * idMap	商品IDリスト<br>
	 * 
	 * @param
	 * listener SKUの取得を受け取るリスナ<br>
	 * 
	 */
    public void requestSkuList(final Map<Integer, String> idMap, final BillingHelperListener.OnGetSkuList listener) {
    	// With no helper, the request is dropped and the listener is never called.
    	if (mBillingHelper != null) {
    		mBillingHelper.requestSkuList(idMap, listener);
    	}
    }
    
    public Map<Integer, SkuDetailsData> getSkuDetails() {
    	// Stays null when there is no helper.
    	Map<Integer, SkuDetailsData> result = null;
    	
    	if (mBillingHelper != null) {
    		result = mBillingHelper.getSkuDetails();
    	}
    	
    	return result;
    }
	
	/**
	 * 課金を実行します.<br>
	 * 
	 * @param
	 * purchaseType 購入商品種別<br>
	 * 
	 * @param
	 * itemName itemID<br>
	 * 
	 * @param
	 * listener 課金実行結果を通知するリスナオブジェクト<br>
	 * 
	 * @return
	 * true	課金リクエストを送った場合
	 * false	課金リクエストを送らなかった場合
	 */
	public boolean requestBuy(PurchaseType purchaseType, String itemName, BillingResultListener listener) {
		// An empty packageID is passed to the helper.
		return requestBuy(purchaseType, itemName, listener, "");
	}

	/**
	 * 課金を実行します.<br>
	 * 
	 * @param
	 * purchaseType 購入商品種別<br>
	 * 
	 * @param
	 * itemName itemID<br>
	 * 
	 * @param
	 * listener 課金実行結果を通知するリスナオブジェクト<br>
	 * 
	 * @param
	 * packageID 課金リクエストに付加する文字列<br>
	 * 
	 * @return
	 * true	課金リクエストを送った場合
	 * false	課金リクエストを送らなかった場合
	 */
	public boolean requestBuy(PurchaseType purchaseType, final String itemName, BillingResultListener listener, final String packageID) {
		
		BsLog.logi(TAG, "requestBuy:itemName=" + itemName + ": purchaseType = " + purchaseType);
		
		// Rejects the request without touching the listener or spinner when there is no helper or
		// the helper reports a purchase operation in progress, so the caller gets false and no
		// callback.
		if ((mBillingHelper == null) || (mBillingHelper.duringPurchaseAsyncOperation())) {
			return false;
		}
		
		// Replaces any listener from an earlier request; that earlier listener will no longer be
		// notified.
		mResultListener = listener;
		
		// インスタンス設定
		mCurrentPurchase = null;
		// Clears the previous purchase's state so getReceiptData and requestRestoreTransaction
		// cannot return leftovers from an earlier purchase.
		mRestorePurchases.clear();
		mBillingReceipt = null;
		
		if(purchaseType == PurchaseType.Consumable) {
	        // Consumableアイテム（消耗型）の場合
			mConsumableItemPurchase = true;
		} else {
			mConsumableItemPurchase = false;
		}
		
		// インジケータ表示
		showIndicatorView();
		
		// Buying starts only when this owned-purchase check comes back empty.
		mBillingHelper.checkRestore(new BillingHelperListener.OnGotInventoryFinishedListener() {

			@Override
			public void onGotInventoryFinished(List<Purchase> purchaseList) {
				// The list is dereferenced directly, so the helper must deliver a non-null list.
				if (!purchaseList.isEmpty()) {
					// リストア情報が存在する
					if (mLogEnable == true) {
						BsLog.logi(TAG, "[BillingAndroid] restore items exist. item num = " + purchaseList.size());
					}
					
					// 処理実行
					mRestorePurchases.addAll( purchaseList);
					// The flow ends here; the caller is expected to call requestRestoreTransaction
					// to finish the stored purchase.
					resultNeedRestore();
				} else {
					// リストア情報が存在しない
					if (mLogEnable == true) {
						BsLog.logi(TAG, "[BillingAndroid] restore items none.");
					}
					
					// 課金実行
					mBillingHelper.callBilling(mConsumableItemPurchase, itemName, packageID, new BillingHelperListener.OnIabPurchaseFinishedListener() {
						public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
							// A missing result is reported as failure 6, the same code used when
							// no server URL is set.
							if (result == null) {
								// 失敗終了
								BsLog.loge(TAG, "onIabPurchaseFinished BillingResult null");
								resultFailed(6);
								
							} else {
								
								BsLog.loge(TAG, "onIabPurchaseFinished response="+result.getResponseCode());
								
								// 購入結果確認
								boolean result_ok = false;
							    // Only OK sets the flag handled below; cancel and any other code
							    // notify the listener immediately and end the flow.
							    switch(result.getResponseCode()){
							    case BillingResponseCode.OK :
							    	// 購入/課金成功
							    	BsLog.logi(TAG, "onIabPurchaseFinished OK.");
							    	result_ok = true;
							        break;
							    case BillingResponseCode.USER_CANCELED :
							    	// キャンセル
							    	BsLog.loge(TAG, "onIabPurchaseFinished USER_CANCELED mess=" + result.getResponseCode());
							    	resultCancel();
							        break;
							    default :
							    	// その他の購入/課金失敗
							    	BsLog.logd(TAG, "onIabPurchaseFinished failed : mess=" + result.getDebugMessage());
							    	// The Play Billing response code is passed through unchanged
							    	// as the failure reason.
							    	resultFailed(result.getResponseCode());
							        break;
							    }
							    
							    // その他の結果
							    if (true == result_ok) {
							    	// BillingReceipt設定
									mBillingReceipt = new BillingReceipt(purchase);
									
									// Purchase設定
									mCurrentPurchase = purchase;
									
									// トランザクション完了形OK
									if (mConsumableItemPurchase == true) {
										// サーバアクセス
										if (mCurrentPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
											// Only a purchase in the PURCHASED state is sent to
											// the server; any other state skips the server and is
											// consumed with addItem false and packageID 0.
											addItemConnect(mPurchaseUrl);
										} else {
											sendTransactionCompleted(false, 0);
										}
										
									} else {
										// 消耗型以外のアイテムは購入の承認を行う
										acknowledgePurchase();
									}
							    }
							}
						}
					});
				}
			}
		});
		// true means the request was started, not that the purchase succeeded; the outcome arrives
		// later through the listener.
		return true;
	}
	
	/**
	 * 
	 * 購入情報を取得します.<br>
	 * 
	 * 
	 * @return 購入成功のみ通知される, succeeded purchase.<br>
	 */
	public BillingReceipt getReceiptData()
	{
		// The receipt from the last successful purchase takes priority; otherwise the helper's
		// subscription purchase is wrapped, cached and returned.
		if (mBillingReceipt != null)
		{
			return mBillingReceipt;
		}

		if (mBillingHelper != null)
		{
			Purchase purchase = mBillingHelper.getSubscriptionPurchase();
			if (purchase != null)
			{
				mBillingReceipt = new BillingReceipt(purchase);
				return mBillingReceipt;
			}
		}

		return null;
	}
	
	/**
	 * 
	 * 購入処理の承認を行います.<br>
	 */
	public void acknowledgePurchase() {
		if (mBillingHelper != null) {
			// mCurrentPurchase is read when the runnable runs on the handler thread, not when this
			// method is called.
			mHandler.post(new Runnable() {
				public void run() {
					mBillingHelper.acknowledgePurchase(mCurrentPurchase, new BillingHelperListener.OnAcknowledgedFinishedListener() {
						@Override
						public void onAcknowledgedFinished(Purchase purchase) {
							BsLog.logd(TAG, "acknowledgePurchasefinished");
							if (purchase != null) {
								// On success the listener gets addItem false and packageID 0; a
								// null purchase becomes failure 8.
								resultComplete(new BillingReceipt(purchase), false, 0);
							} else {
								BsLog.loge(TAG, "acknowledgePurchase() failed.");
								resultFailed(8);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * 
	 * 購入処理/リストア処理完了を通知します.<br>処理完了後にGooglePlay側でレシートが削除されます。<br>移譲処理があれば必ず移譲処理実施後に呼ぶこと<br>
	 * 
	 * @param
	 * addItem	アイテム加算フラグ <br>
	 * 
	 * @param
	 * packageID	サブスクリプション商品用<br>指定されたアイテム種別IDを同時に送る<br>
	 */
	public void sendTransactionCompleted(final boolean addItem, final int packageID) {
		if ( mBillingHelper != null) {
			// addItem and packageID are not used by the consume itself; they are only passed
			// through to onCompleted.
			mHandler.post(new Runnable() {
				public void run() {
					mBillingHelper.consumePurchase(mCurrentPurchase, new BillingHelperListener.OnConsumeFinishedListener() {
						public void onConsumeFinished(BillingResult result, Purchase purchase) {
							BsLog.logd(TAG, "onConsumeFinished result.response = " + result.getResponseCode());
							// For example, OK with addItem true and packageID 5 calls
							// onCompleted(receipt, true, 5); any other code calls onFailed(8).
							if (result.getResponseCode() == BillingResponseCode.OK) {
								resultComplete(new BillingReceipt(purchase), addItem, packageID);
							} else {
								BsLog.loge(TAG, "onConsumeFinished() failed.");
								resultFailed(8);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * 
	 * アイテムリストア処理を実行します.<br>
	 * 
	 * @param
	 * purchaseUrl 接続先URL<br>
	 * 
	 * @param
	 * resultListener リストアの実行結果を通知するリスナオブジェクト<br>
	 * 
	 */
	public void requestRestoreTransaction(String purchaseUrl, BillingResultListener resultListener)
	{

		// リスナー設定
		mResultListener = resultListener;

		// トランザクションが存在するか
		if (!mRestorePurchases.isEmpty()) {
			
			// インジケータ表示
			showIndicatorView();
			
			// Only the first stored purchase is handled, using the purchaseUrl argument rather
			// than the one from setConsumableUserInfo; with nothing stored, the listener gets
			// onCompleted with a null receipt.
			mCurrentPurchase = mRestorePurchases.get(0);
			
			// トランザクションは存在する
			if (mCurrentPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				// Same rule as in requestBuy: only a PURCHASED item goes to the server.
				addItemConnect(purchaseUrl);
			} else {
				sendTransactionCompleted(false, 0);
			}
			
		} else {
			// 処理実行
			resultComplete(null, false, 0);
		}
	}
	
    //------------------------------------------------------------------------------------------------
	// OnActivityResultHandle
	//------------------------------------------------------------------------------------------------
	/**
	 * 
	 * 課金通信を行っているActivityにて、{@link Activity#onActivityResult(int, int, Intent)}から呼び出すメソッドです.<br>
	 * 
	 * @param
	 * requestCode 子Activityから戻される<br>
	 * 
	 * @param
	 * resultCode 子Activityから戻される<br>
	 * 
	 * @param
	 * data 子Activityから戻される<br>
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false whatever the arguments; purchase results reach this class only through
		// helper callbacks.
		return false;
	}
    
	
	//------------------------------------------------------------------------------------------------
	// internal-methods
	//------------------------------------------------------------------------------------------------
	
	/**
	 * インジケータ表示
	 */
	private void showIndicatorView()
	{
		if (showProgress == false)
		{
			showProgress = true;
			// Shown on the handler thread because the spinner is UI work.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					SVProgressHUD svProgressHUD = SVProgressHUD.getInstance(mActivity);
					svProgressHUD.setSpinnerType(0);
					svProgressHUD.show();
				}
			});
		}
	}
	
	/**
	 * インジケータ非表示
	 */
	private void dismissIndicatorView()
	{
		if (showProgress == true)
		{
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					SVProgressHUD.getInstance(mActivity).dismiss();
					// The flag is cleared only here, after the hide has run, so a show requested
					// before that is skipped.
					showProgress = false;
				}
			});
		}
	}
	
	/**
	 * 購入処理が正常に完了した場合に通知 （非同期処理コンテキスト）
	 */
	private void resultComplete(BillingReceipt receipt, boolean addItem, int packageID) {
		
		// The result methods may run on a helper callback thread; only the spinner work is moved
		// to the handler.
		if (mLogEnable) BsLog.logi(TAG, "[BillingAndroid] resultComplete ");
		
		// インジケータ消去
		dismissIndicatorView();
		
		// 処理実行
		if (mResultListener != null) {
			// The receipt is null when a restore found nothing to process.
			mResultListener.onCompleted(receipt, addItem, packageID);
		}
		
		// リスナ解除
		mResultListener = null;
	}
	
	/**
	 * 購入処理がキャンセルされた場合に通知 （非同期処理コンテキスト）
	 */
	private void resultCancel() {
		
		if (mLogEnable) BsLog.logi(TAG, "[BillingAndroid] resultCancel ");
		
		// インジケータ消去
		dismissIndicatorView();
		
		// 処理実行
		if (mResultListener != null) {
			// The listener is cleared after notifying, so any later result for this request
			// reaches no one.
			mResultListener.onCanceled();
		}
		
		// リスナ解除
		mResultListener = null;
	}
	
	/**
	 * 購入処理が失敗した場合に通知 （非同期処理コンテキスト）
	 * @param failureReason 失敗理由
	 */
	private void resultFailed(int failureReason) {
		
		if (mLogEnable) BsLog.logi(TAG, "[BillingAndroid] resultFailed ");
		
		// インジケータ消去
		dismissIndicatorView();
		
		// 処理実行
		if (mResultListener != null) {
			// Codes reaching the listener include Play Billing response codes and the fixed values
			// -1, 6, 8, 100 and 200 used in this class.
			mResultListener.onFailed(failureReason);
		}
		
		// リスナ解除
		mResultListener = null;
	}
	
	/**
	 * リストアが必要であることを通知 （非同期処理コンテキスト）
	 */
	private void resultNeedRestore() {
		
		if (mLogEnable) BsLog.logi(TAG, "[BillingAndroid] resultRestore ");
		
		// インジケータ消去
		dismissIndicatorView();
		
		// 処理実行
		if (mResultListener != null) {
			// The stored purchases stay in mRestorePurchases for requestRestoreTransaction after
			// this notification.
			mResultListener.onNeedRestore();
		}
		
		// リスナ解除
		mResultListener = null;
	}
	
    //
    // Debug settings
    //
    public void setLogEnable(boolean enable) {
    	// If there is no helper yet, the flag still takes effect because initialize passes it to
    	// the new helper.
    	mLogEnable = enable;
    	
    	if (mBillingHelper != null) {
    		mBillingHelper.enableDebugLogging(enable, "BillingHelper");
    	}
    }

    public boolean isSubscriptionsSupported() {
    	// Returns false before initialize or after release.
    	return mBillingHelper != null && mBillingHelper.subscriptionsSupported();
    }
    
    /**
     * GooglePlayのレシート情報より定期課金状態かを確認します。
     * @return 定期課金購入済フラグ
     *
     */
    public boolean isSubscriptionItemPurchased() {
    	if (mBillingHelper != null) {
    		// Returns false when there is no helper.
    		return mBillingHelper.isSubscriptionItemPurchased();
    	}
    	
    	return false;
    }
    
    /**
     * 購入済みの定期課金商品のIDを取得します。
     */
    public String getSubscriptionProductId() {
    	if (mBillingHelper != null) {
    		Purchase purchase = mBillingHelper.getSubscriptionPurchase();
    		if (purchase != null) {
    			// Returns the first SKU of the subscription purchase, or an empty string when
    			// there is no helper or no subscription purchase.
    			return purchase.getSkus().get(0);
    		}
    	}
    	
    	return "";
    }
    
    /**
     * 定期課金商品の購入時刻を取得します。
     * @return	purchaseTime	定期課金商品の購入時刻
     */
    public long getSubscriptionItemPurchaseTime() {
    	if (mBillingHelper != null) {
    		Purchase purchase = mBillingHelper.getSubscriptionPurchase();
    		if (purchase != null) {
    			// Returns 0 when there is no helper or no subscription purchase.
    			return purchase.getPurchaseTime();
    		}
    	}
    	
    	return 0;
    }
    
    /**
     * 
     * 購入状態を取得します.<br>
     * 
     * @return
     * 購入状態.<br>
     */
    public PurchaseCode getSubscriptionItemState()
    {
        if (mBillingHelper != null)
        {
    		Purchase purchase = mBillingHelper.getSubscriptionPurchase();
    		if (purchase != null)
    		{
            	// Only PURCHASED and PENDING are mapped; any other state, a missing purchase or a
            	// missing helper gives UNKNOWN, so this method never returns CANCELED, REFUNDED or
            	// EXPIRED.
            	int state = purchase.getPurchaseState();
                if (state == Purchase.PurchaseState.PURCHASED)
                {
                	return PurchaseCode.PURCHASED;
                }
                else
                if (state == Purchase.PurchaseState.PENDING)
                {
                	return PurchaseCode.PENDING;
                }
    		}
        }
        return PurchaseCode.UNKNOWN;
    }
	
	//	------------------------------------------------------------------------------------------------
	//	Billing Connection
	//	
	//------------------------------------------------------------------------------------------------
	
	/**
	 * 
	 * サーバー接続を行います（非同期処理コンテキスト）.<br>
	 * 
	 * @param 
	 * purchaseUrl	接続先URL<br>
	 */
	public void addItemConnect(String purchaseUrl) {
		
		// URL確認
		if (purchaseUrl == null) {
			// URLが未設定
			resultFailed(6);
			// A null URL reports failure 6 without contacting the server.
			return;
		}
		
		mUrl = purchaseUrl;
		
		// AsyncTask runs requestAddItem off the UI thread; the empty string parameter is ignored,
		// and with no onPostExecute the returned value is discarded.
		new AddItemPurchaseTask().execute("");
	}
	
	private class AddItemPurchaseTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				return requestAddItem();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Synchronized so that reads from different threads see a consistent value.
	 */
	public synchronized String getConsumableMessage() {
		return mConsumableItemMessage;
	}
	
    private String requestAddItem() throws IOException{
    	// Builds {"billing":[{"signature":…,"data":…,"user_id":…}]}, where the signature and the
    	// purchase's original JSON are Base64-encoded from their bytes in the default charset.
    	JSONObject sendData = new JSONObject();
    	
    	JSONObject jsonBilling = new JSONObject();
    	JSONArray jsonArray = new JSONArray();
    	
		try {
			jsonBilling.put("signature", Base64.encode(mCurrentPurchase.getSignature().getBytes()));
			jsonBilling.put("data", Base64.encode(mCurrentPurchase.getOriginalJson().getBytes()));
			jsonBilling.put("user_id", String.valueOf(PlatformWrapper.getUserID()));
			
			jsonArray.put(jsonBilling);
			
			sendData.put("billing", jsonArray);
		} catch (JSONException e) {
			// The exception is only logged, and the request is still sent with whatever fields
			// were added before it.
			BsLog.loge(TAG, "requestAddItem : sendJson Error : error = "+e);
		}
    	
    	// JSONデータを送信する
    	mRootView.getConnectionManager().sendBilling(mUrl, sendData.toString(), 9);
    	
		// The empty string is the only value returned.
		return "";
	}
	
	/**
	 * サーバー接続完了時に呼ばれる処理(非同期処理コンテキスト）
	 */
	public void onBillingConnectionFinished(final int responseCode, final boolean addItem, final int packageID) {
		
		if (BsLog.isEnable()) {
	        BsLog.logi("info", "BillingHelper::onBillingConnectionFinished called response = " + responseCode + ":packageID=" + packageID);
		}
		
		boolean complete = false;
		// Server codes 1 and 3 both complete the transaction; for example, 3 with addItem true
		// calls sendTransactionCompleted(true, packageID), which consumes the purchase and then
		// reports onCompleted.
		if (responseCode == 1 || responseCode == 3) {
	    	// 成功or既に加算済みの場合、トランザクション完了
	    	complete = true;
		}
		
    	if (complete) {
    		// レシートの消費処理を行う
			sendTransactionCompleted(addItem, packageID);
			
		} else {
			//エラー処理を行う
			checkServerResponse(responseCode);
		}
    	
		return;
	}
	
	/**
	 * Maps each server code other than 1 and 3 to an outcome: -100 or lower consumes the purchase
	 * with addItem false; -99 to -1 reports -1; 0 to 99 (for example 0 or 2) reports 6; 100 to 199
	 * reports 100; 200 or higher reports 200.
	 */
	private void checkServerResponse(int response) {
		
	      // サーバーレスポンスチェック
	      if ( response <= -100 ) {
	        sendTransactionCompleted( false, 0 );
	      } else if ( ( -100 < response ) && ( response < 0 ) ) {
	    	resultFailed( -1 );
	      } else if ( ( 0 <= response ) && ( response < 100 ) ) {
	        resultFailed( 6 );
	      } else if ( ( 100 <= response ) && ( response < 200 ) ) {
	        resultFailed( 100 );
	      } else {
	        resultFailed( 200 );
	      }
	}
}
