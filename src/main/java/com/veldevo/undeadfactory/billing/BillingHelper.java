/*
 * Runs in-app purchases through IabHelper and sends each completed purchase to a server check
 * before consuming it. startSetup must run first: its success marks setup finished and queries the
 * inventory. callBilling later queries the inventory again with the wanted SKU and launches the
 * purchase flow only when no unconsumed purchase is found. A successful purchase is Base64-encoded
 * into a JSON body sent by ConnectionManager, and onBillingConnectionFinished either consumes it
 * or maps the error to a result for the purchase listener. A shared showProgress flag drives a
 * spinner posted to the main handler, and while it is set a further callBilling is ignored.
 */
package com.veldevo.undeadfactory.billing;

import android.content.Intent;
import android.util.Log;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;
import com.veldevo.undeadfactory.PlatformWrapper;
import com.veldevo.undeadfactory.RootView;
import com.veldevo.undeadfactory.connection.ConnectionManager;
import com.veldevo.undeadfactory.util.string.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BillingHelper {
	boolean mDebugLog = false;
	String mDebugTag = "IabHelper";
	int mUserId;
	boolean bUserIdSetted = false;



	public static interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public static interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result,boolean boughtPackage,int packageID);
	}

	public static interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	/**
	 * Receives SKU details keyed by the same Integer keys the caller gave to requestSkuList.
	 */
	public interface OnGetSkuList
	{
		public void onGetSkuList(final Map<Integer, SkuDetails> skuDetails);
	}
	private final IabHelper iabHelper;
	private final OnIabPurchaseFinishedListener m_purchaseListener;
	private final OnConsumeFinishedListener m_consumeListener;
	/**
	 * Passed to checkServerResponse when the server check does not succeed.
	 */
	private int serverResponse;

	/**
	 * Unconsumed purchases from the last successful inventory query; handleUnconsumedItem takes
	 * one entry per call.
	 */
	private List<Purchase> m_purchaseList = new ArrayList<Purchase>();
	/**
	 * Purchase awaiting the server check; onBillingConnectionFinished consumes or reports this
	 * one.
	 */
	private Purchase m_Purchase = null;
	/**
	 * created is set once startSetup has been called, and iabSetupFinished only when setup reports
	 * success; callBilling and requestSkuList require both.
	 */
	private boolean created = false;
	private boolean iabSetupFinished = false;

	/**
	 * Set and cleared at once on the calling thread, while the spinner itself is shown and
	 * dismissed later on the main handler.
	 */
	private boolean showProgress = false;
	public Map<Integer,SkuDetails> skuDetails = null;
	private OnGetSkuList onGetSkuList;
	public Map<Integer,String> skuList = new HashMap<Integer, String>();
	private Map<Integer,String> prices = new HashMap<Integer, String>();

	/**
	 * Attempt counter for the retries in mGotSkuInventoryListener; reset to 0 before each fresh
	 * query.
	 */
	private int countQueryInventory = 0;
	private final int MAX_COUNT_QUERY_ASYNC = 3;

	private final MainActivity mainActivity;
	private final RootView mRootView;
	private final ConnectionManager mConnectionManager;
	/**
	 * SKU and payload stored by callBilling and read by queryInventoryFinishedListener when it
	 * launches the purchase flow; a null or empty querySku means no purchase is pending.
	 */
	private String querySku;
	private String payload;


	public BillingHelper(MainActivity act,RootView rootView, OnIabPurchaseFinishedListener purchaseListener,
						 OnConsumeFinishedListener consumeListener, boolean debug) {
		mainActivity = act;
		mRootView = rootView;
		// rootView must be non-null, since its ConnectionManager is fetched right away.
		mConnectionManager = mRootView.getConnectionManager();
		m_purchaseListener = purchaseListener;
		m_consumeListener = consumeListener;

		mDebugLog = false;
		logDebug("Creating IAB helper.");
		iabHelper = new IabHelper(mainActivity, BillingConfig.Base64EncodedPublicKey);
		enableDebugLogging(debug, mDebugTag);

	}






	public synchronized void startSetup() {
		logDebug("Starting setup.");

		// created is set right after the setup request, not in the callback, so later calls are
		// skipped even if setup failed; iabSetupFinished then stays false and purchases are
		// refused.
		if (!created) {
			if(BsLog.isEnable())	Log.i("info", "BillingHelper::"  + "startSetup called");
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult iabResult) {

					if (iabResult.isFailure()) {
						complain("startSetup/error: " + iabResult);
					} else {
						logDebug("startSetup/success: " + iabResult);
						// Clearing the pending SKU first means this first inventory query only
						// refreshes m_purchaseList and never starts a purchase.
						querySku = null;
						countQueryInventory = 0;
						iabSetupFinished = true;
						iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
					}
				}
			});
			created = true;
		}
	}

	// Returns true when the IAB helper did not handle the result.
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean notHandled = false;
		logDebug("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Returns false when the system was never created; when IabHelper does handle the result,
		// complain still runs, which dismisses the spinner.
		if (!created) {
			complain("handleActivityResult/this system not created");
		} else if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
			notHandled = true;
		} else {
			logDebug("onActivityResult handled by IABUtil.");
			complain(" handleActivityResult failed requestCode = " + requestCode);
		}
		return notHandled;
	}
	
	IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			logDebug("Query inventory finished.");

			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				PlatformWrapper.onBillingFailure(result.getResponse());
			} else {
				logDebug("onQueryInventoryFinished/success: " + result);

				// The list is replaced by the inventory's purchases, not merged, so entries from
				// an earlier query are dropped.
				m_purchaseList.clear();
				m_purchaseList = inventory.getAllPurchases();
				logDebug("allPurchases size: " + m_purchaseList.size());

				// Any unconsumed purchase blocks a new one: the root view is told, the spinner is
				// dismissed, and the SKU stored by callBilling is not bought.
				if (m_purchaseList.size() > 0) {
					mRootView.noticeUnconsumedBillingItem();
					dismissProgress();
				} else {
					// The thread only posts to the main handler, where launchPurchaseFlow runs
					// with the stored SKU, payload and BillingConfig.RC_REQUEST; the result
					// arrives in mPurchaseFinishedListener.
					new Thread(new Runnable() {
						public void run() {
							if (querySku != null
								&& querySku.length() > 0
							) {
								MainActivity.getHandler().post(new Runnable() {
									@Override
									public void run() {
										iabHelper.launchPurchaseFlow(
												mainActivity,
												querySku,
												BillingConfig.RC_REQUEST,
												mPurchaseFinishedListener,
												payload);

										
									}
								});
										
								payload = "";
							}
						}
					}).start();
				}
			}
		}
	};


	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
       
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
       
		logDebug("Purchase finished: " + result + ", purchase: " + purchase);
       
		// The spinner stays up through the server check; on failure complain dismisses it here,
		// and on success the consume listener or the failure path of onBillingConnectionFinished
		// does.
		showProgress();
		// Clearing querySku keeps the next inventory query from launching the flow again.
		querySku = null;
       
		if (result.isFailure()) {
			int response = result.getResponse();

			// Every branch logs through complain, so the response code only changes the log label
			// before the listener is called.
			if (response == -1005) {
				complain("onIabPurchaseFinished/warning: " + result);
			} else if (response == 7) {
				complain("onIabPurchaseFinished/error: " + result);
			} else {
				complain("onIabPurchaseFinished/error: " + result);
			}

			complain("Error purchasing: " + result);

			m_purchaseListener.onIabPurchaseFinished(result, purchase);

		} else {
			final Purchase curPurchase = purchase;

			// The server check runs on a new thread, not on the listener's.
			new Thread(new Runnable() {
				public void run() {
					checkForConsumeItem(curPurchase);
				}
			}).start();

		}
	}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
	{
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result,final boolean boughtPackage,final  int packageID)
	{
		// Response 8 is logged as a warning instead of an error; in every case the outer consume
		// listener is called and the spinner dismissed.
		int responseCode = result.getResponse();

		if(result.isSuccess())
		{
			logDebug("onConsumeFinished/success: "  + result);
		}
		else if(responseCode == 8)
		{
			complain("onConsumeFinished/warning: " + result);
		}
		else
		{
			complain("onConsumeFinished/error: "  + result);
		}
		m_consumeListener.onConsumeFinished(purchase, result ,boughtPackage ,packageID);

		dismissProgress();
	}
	};

	/**
	 * Keeps the purchase in m_Purchase for onBillingConnectionFinished, then starts the server
	 * check.
	 */
	private void checkForConsumeItem(final Purchase purchase)
	{
	m_Purchase = purchase;



	sendMyServer(purchase);
	}

	private void sendMyServer(Purchase purchase){

		// A null purchase is reported as response -1, which takes the failure path of
		// onBillingConnectionFinished.
		if(purchase == null){
			complain("sendMyServer/error: purchase is null");
			onBillingConnectionFinished(-1, false, 0);
		}
		else{
			logDebug("purchase.getOriginalJson() = " +  purchase.getOriginalJson());
			// Signature and original JSON are Base64-encoded from their default-charset bytes
			// before going into the request body.
			sendMyServer(Base64.encode(purchase.getSignature().getBytes()), Base64.encode(purchase.getOriginalJson().getBytes()), purchase);

			
			
		}

		
		
	}

	/**
	 * Builds one body of the form {"billing":[{"data":...,"signature":...,"user_id":"..."}]} and
	 * sends it through ConnectionManager with the value 9, the same one passed to getUrlText; a
	 * null input reports -1 instead of sending.
	 */
	public void sendMyServer(String signature, String originalJson, Purchase purchase){

		if(signature == null){
			complain("sendMyServer/error: signature is null");
			onBillingConnectionFinished(-1, false, 0);
		}
		else if(originalJson == null){
			complain("sendMyServer/error: originalJson is null");
			onBillingConnectionFinished(-1, false, 0);
		}
		else{

			String url = PlatformWrapper.getUrlText(9);
			logDebug("sendMyServer/URL: " + url);

			// mUserId is fetched from PlatformWrapper while bUserIdSetted is false, then sent as a
			// string.
			if(!bUserIdSetted)
			{
				mUserId = PlatformWrapper.getUserID();
			}


			String sendData;

			try {
				JSONObject json = new JSONObject( );
				JSONObject sendJson = new JSONObject( );
				JSONArray jArray = new JSONArray( );

				json.put("data", originalJson);
				json.put("signature", signature);
				String userIdString = String.valueOf(mUserId);

				json.put("user_id", userIdString);

				jArray.put(json);
				sendJson.put("billing", jArray);

				sendData = sendJson.toString();

				logDebug("BillingHelper " + "sendData=" + sendData);

			} catch (Exception e) {
				e.printStackTrace();
				onBillingConnectionFinished(-1, false, 0);
				return;
			}

			mConnectionManager.sendBilling(url, sendData, 9);

		}
	}

	/**
	 * Only responses 1 and 3 count as a passed check; they consume m_Purchase on the main handler
	 * and pass boughtPackage and packageID on to the consume listener. Response 2, -1 and any
	 * other value go to checkServerResponse with the serverResponse field, not the response
	 * argument.
	 */
	public void onBillingConnectionFinished(int response, final boolean boughtPackage, final int packageID)
	{
	if(BsLog.isEnable())	BsLog.logi("info", "BillingHelper::"  + "onBillingConnectionFinished called response = " + response);
	boolean billingCheckSucceeded = false;
	switch(response)
	{
		case 1:
		case 3:
			billingCheckSucceeded = true;
			break;
		case 2:
		default:
		{
			break;
		}
	}

	if(billingCheckSucceeded)
	{
		// The spinner is raised before posting so that it covers the consume;
		// mConsumeFinishedListener dismisses it.
		showProgress();
		MainActivity.getHandler().post(new Runnable()
										{
											@Override
											public void run()
											{
												iabHelper.consumeAsync(m_Purchase, mConsumeFinishedListener,boughtPackage,packageID);
												logDebug("Purchase successful.");
											}

										});
	}
	else
	{
			int responseCode = serverResponse;
			checkServerResponse(m_Purchase, responseCode);
			dismissProgress();

	}
	}

	// Codes at or below -100 still consume the purchase; other ranges map to a billing error code.
	private void checkServerResponse(final Purchase purchase ,int responseCode)
	{
	int errorNo;
	IabResult ret;
	if( responseCode <= -100)
	{
		MainActivity.getHandler().post(new Runnable()
		{
			@Override
			public void run()
			{
				showProgress();
				iabHelper.consumeAsync(purchase, mConsumeFinishedListener,false,0);
				logDebug("Purchase successful.");
			}
			});
	}
	else
	{
		// Worked ranges: -250 consumes with boughtPackage false and packageID 0, -5 gives -1, 42
		// gives 6, 150 gives 100, and 200 or more gives 200.
		if( -100<responseCode && responseCode< 0)
		{
			errorNo = -1;
		}
		else if( 0<=responseCode && responseCode< 100)
		{
			errorNo = 6;
		}
		else if( 100 <= responseCode && responseCode <200 )
		{
			errorNo = 100;
		}
		else
		{
			errorNo = 200;

		}
		// The mapped code reaches the purchase listener with an empty message and the purchase,
		// which here is not consumed.
		ret = new IabResult(errorNo, "");
		m_purchaseListener.onIabPurchaseFinished(ret, purchase);
	}
	}


	/**
	 * Every reported error also dismisses the spinner, which clears the flag that would otherwise
	 * block callBilling.
	 */
	void complain(String message)
	{
		logError("**** Billing Error: " + message);

		dismissProgress();

	}

	public void dispose()
	{
		logDebug("Destroying helper.");
		if (iabHelper != null) {
			iabHelper.dispose();
		}
	}
	
	/**
	 * While the spinner flag is set the call is ignored, so a second purchase cannot start before
	 * the first ends. Otherwise the spinner is raised, and a failed created or setup check lowers
	 * it again through complain.
	 */
	public synchronized void callBilling(final String querySku, final String payload){

		logDebug("callBilling");

		if (showProgress) {
			logDebug("Launching purchase....");
		}
		else{
			showProgress();
			if (!created) {
				complain("callBilling/this system not created");
			} else if (!iabSetupFinished) {
				complain("callBilling/iab setup not finished");
			} else {
				logDebug("launchPurchaseFlow/querySku: " + querySku + ", payload:"+ payload);
				
				this.querySku = querySku;
				this.payload = payload;
				// Queries the inventory with the single wanted SKU in the list;
				// queryInventoryFinishedListener launches the purchase only if no unconsumed
				// purchase exists.
				MainActivity.getHandler().post(new Runnable() {
					public void run() {
				
						ArrayList<String> skuList = new ArrayList<String>();
						skuList.add(querySku);
						
						if(BsLog.isEnable())	Log.i("info", "callBilling before queryInventoryAsync");
						countQueryInventory = 0;
						iabHelper.queryInventoryAsync(true, skuList, queryInventoryFinishedListener);
					}
				});
			}
		}
	}
	
	/**
	 * Sends at most one stored unconsumed purchase through the server check per call, on a new
	 * thread, with the spinner raised first.
	 */
	public synchronized void handleUnconsumedItem() {
		if (!created) {
			complain("handleUnconsumedItem/this system not created");
		} else {
			showProgress();
			
			if(BsLog.isEnable())	BsLog.logi("info", "BillingHelper::"  + "handleUnconsumedItem called");
			new Thread(new Runnable() {
				public void run() {

					Purchase tmpPurchase = null;

					// Only the first unconsumed purchase is handled per call.
					Iterator<Purchase> iterator = m_purchaseList.iterator();
					if (iterator.hasNext()) {
						Purchase p = iterator.next();

						logDebug("onQueryInventoryFinished/signature: "		+ p.getSignature());
						logDebug("onQueryInventoryFinished/originalJson: " + p.getOriginalJson());
						checkForConsumeItem(p);
						tmpPurchase = p;
					}

					// With an empty list tmpPurchase stays null and nothing is sent; removing null
					// then leaves the list as it is unless it holds a null entry.
					m_purchaseList.remove(tmpPurchase);
				}
			}).start();
		}
	}
	/**
	 * The enable flag reaches only IabHelper; this class's mDebugLog is set to false, and only the
	 * tag is kept for logDebug and logError.
	 */
	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = false;
		mDebugTag = tag;
		iabHelper.enableDebugLogging(enable);
	}
	

	/**
	 * Both log methods write only while mDebugLog is true.
	 */
	void logDebug(String msg) {
		if (mDebugLog)
			Log.d(mDebugTag, msg);
	}

	void logError(String msg) {
		if (mDebugLog) 
			Log.w(mDebugTag, msg);
	}


	/**
	 * Calls made while the flag is already set post nothing, so the HUD is shown once per show and
	 * dismiss cycle.
	 */
	public void showProgress() {


		if (!showProgress) {
			
			showProgress = true;

			MainActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SVProgressHUD progress = SVProgressHUD.getInstance(mainActivity);
					progress.setSpinnerType(0);
					progress.show();
				}
			});
		}
	}

	/**
	 * Dismiss is posted only when the flag was set, and the flag clears at once, so callBilling
	 * accepts a new request before the HUD is actually gone.
	 */
	public void dismissProgress() {

		
		if (showProgress) {
			showProgress = false;

			MainActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					SVProgressHUD.getInstance(mainActivity).dismiss();
				}
			});
		}
	}


	public boolean IsShowingProgress() {
		return showProgress;
	}

	/**
	 * Setup must have finished. The caller's map replaces skuList, its values form the query, and
	 * its keys later index the result.
	 */
	public void requestSkuList(final Map<Integer,String> skuList, OnGetSkuList onGetSkuList) {
		if (!iabSetupFinished) {
			complain("callBilling/iab setup not finished");
		}
		else if (created) {
			this.skuList = skuList;
			this.onGetSkuList = onGetSkuList;

			MainActivity.getHandler().post(new Runnable() {

				@Override
				public void run() {
					// Resets the retry counter so that this request gets its full set of attempts.
					countQueryInventory = 0;
					iabHelper.queryInventoryAsync(true, new ArrayList(skuList.values()), mGotSkuInventoryListener);
				}
			});

		} else {
			logError("requestSkuList() setup error.");
		}

	}

		  private IabHelper.QueryInventoryFinishedListener mGotSkuInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				if (result.isFailure()) {
					logError("Failed to query inventory: " + result);
					complain("Failed to query");
				
					Log.e("error", "onQueryInventoryFinished Failed countQueryInventory = " + countQueryInventory);
					// Allows three attempts in all: failures move the counter from 0 to 1 and from
					// 1 to 2 with a retry each, then at 3 the test 3 < 3 fails and onGetSkuList is
					// never called.
					if (++countQueryInventory < MAX_COUNT_QUERY_ASYNC) {
						iabHelper.queryInventoryAsync(true, new ArrayList(skuList.values()), mGotSkuInventoryListener);
					}

				} else {
					// Each success builds a fresh map keyed by the caller's Integer keys, holding
					// the inventory's details for each SKU string; it is kept in the public
					// skuDetails field and handed to onGetSkuList.
					skuDetails = new HashMap<Integer, SkuDetails>();
					for (Map.Entry<Integer,String> sku : skuList.entrySet()) {
						SkuDetails detail = inventory.getSkuDetails(sku.getValue());
						skuDetails.put(sku.getKey(),detail);
					}
					onGetSkuList.onGetSkuList(skuDetails);
				}
			}
		};


}
