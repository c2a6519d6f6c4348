/*
 * Wraps the Tapjoy SDK behind one shared instance. initialize stores the context and connects, and
 * the connect-success callback builds and preloads one TJPlacement per PlacementName, keyed by its
 * text. showPlacement later looks a placement up by that text and shows it only when nothing is
 * showing and its content is ready and available. Placement callbacks set and clear a static
 * showing flag, re-request content after dismissal, and forward dismiss, purchase and reward
 * events to PlatformWrapper through UpdateTask.AddTask.
 */
package com.veldevo.undeadfactory;

import android.app.Activity;
import android.content.Context;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class TapjoyManager implements TJGetCurrencyBalanceListener, TJPlacementListener {
	/**
	 * Created eagerly at class load, so get() never returns null.
	 */
	private static TapjoyManager self = new TapjoyManager();
	/**
	 * Static and shared: onContentShow sets it, onContentDismiss clears it, and while it is set
	 * showPlacement refuses every request.
	 */
	private static boolean contentShowing = false;
	
	private boolean initialized;
    private Context context;
    
    /**
     * Keys are the PlacementName text values, not the enum constant names, and the map stays empty
     * until the connect succeeds.
     */
    private HashMap<String, TJPlacement> placements;
    
    /**
     * Each constant's text is both the placement name sent to Tapjoy and the key in placements.
     */
    public enum PlacementName {
    	PLACEMENT_NAME_APP_LAUNCH("VillageEntered"),
    	
    	PLACEMENT_NAME_APP_LAUNCH_SMART_PASS("VillageEnterSmartPass"),
    	PLACEMENT_NAME_APP_LAUNCH_APP_PASS("VillageEnterAppPass"),
    	
    	PLACEMENT_NAME_LAB_UPGRADED_01("Lab01"),
    	PLACEMENT_NAME_LAB_UPGRADED_02("Lab02"),
    	PLACEMENT_NAME_LAB_UPGRADED_03("Lab03"),
    	PLACEMENT_NAME_LAB_UPGRADED_04("Lab04"),
    	PLACEMENT_NAME_LAB_UPGRADED_05("Lab05"),
    	PLACEMENT_NAME_LAB_UPGRADED_06("Lab06"),
    	PLACEMENT_NAME_LAB_UPGRADED_07("Lab07"),
    	PLACEMENT_NAME_LAB_UPGRADED_08("Lab08"),
    	PLACEMENT_NAME_SHOP_OPENED("ShopOpened"),
    	PLACEMENT_NAME_OPEN_OFFER_WALL("OpenOfferWall"),
    	PLACEMENT_NAME_OPTION_OPENED("OptionOpened"),
    	PLACEMENT_NAME_SHOP_OPENED_SMARTPASS("ShopOpenedSmartPass"),
    	;
    	private final String text;
    	private PlacementName(final String text) {
    		this.text = text;
    	}
    	public String getString() {
    		return this.text;
    	}
    }
    
	private TapjoyManager() {
        initialized = false;
        placements = new HashMap<String, TJPlacement>();
	}
	
	public static TapjoyManager get() {
		return self;
	}
	
	/**
	 * Only the first call has effect; later calls return at once, even with a different userId or
	 * context.
	 */
	public void initialize(String userId, Context ctx) {
		if(initialized) {
			return;
		}
		context = ctx;
		connectToTapjoy(userId);
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	/**
	 * initialized becomes true as soon as the connect is requested, not when it succeeds, so until
	 * onConnectionSuccess runs, showPlacement passes its init check but finds no entry and logs
	 * "not found".
	 */
	public void connectToTapjoy(String userId) {
		Hashtable<String,Object> connectFlags = new Hashtable<String,Object>();
		
		Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
		Tapjoy.connect(context, "YOUR_TAPJOY_SDK_KEY", connectFlags,
				new TJConnectListener() {
                    @Override
                    public void onConnectSuccess() {
                        // Callbacks reach the singleton through get() rather than the enclosing
                        // instance.
                        TapjoyManager.get().onConnectionSuccess();
                    }
                    
                    @Override
                    public void onConnectFailure() {
                        TapjoyManager.get().onConnectionFailed();
                    }
                });
		
		Tapjoy.setUserID(userId);
		initialized = true;
	}
    
    // Creates and preloads one placement per PlacementName once connected
    public void onConnectionSuccess() {
        for (PlacementName name : PlacementName.values()) {
            // Passing this as listener routes every placement callback below into this class.
            TJPlacement placement = new TJPlacement(context, name.getString(), this);
            placement.requestContent();
            // put replaces by name, so a repeated success swaps in fresh placements rather than
            // adding duplicates.
            placements.put(name.getString(), placement);
        }
    }
    
    public void onConnectionFailed() {
        BsLog.loge("error", "TapjoyManager::onConnectionFailed");
    }
	
	public void setDeviceToken(String token) {
		BsLog.logd("debug", "setDeviceToken:" + token);
		// A token arriving before initialize is dropped, not queued.
		if(!initialized) {
			return;
		}
		Tapjoy.setDeviceToken(token);
	}
	
	public void setReceiveRemoteNotification(Context context, Map<String,String> data) {
		BsLog.logd("debug", "setReceiveRemoteNotification:");
		Tapjoy.setReceiveRemoteNotification(context, data);
	}
	
	/**
	 * Checks run in order: init, then showing flag, then lookup. For example "ShopOpened" finds
	 * its placement, while "PLACEMENT_NAME_SHOP_OPENED" logs not found.
	 */
	public void showPlacement(String placementName) {
        BsLog.logi("info", "TapjoyManager::showPlacement name:" + placementName);
        if (!initialized) {
            BsLog.loge("error", "TapjoyManager::showPlacement tapjoy is not initialized yet");
            return;
        }
        if (contentShowing) {
        	BsLog.loge("info", "TapjoyManager::showPlacement already content showing.");
        	return;
        }
		if (placements.containsKey(placementName)) {
			TJPlacement placement = placements.get(placementName);
            // Both flags must hold; otherwise nothing is shown and no new request is made here,
            // since re-requesting happens only in onContentDismiss.
            if (placement.isContentReady() && placement.isContentAvailable()) {
                placement.showContent();
                BsLog.logi("info", "TapjoyManager::showPlacement placement:" + placementName);
            } else {
                BsLog.loge("info", "TapjoyManager::showPlacement placement:" + placementName + " is not ready yet. isContentAvailable=" + placement.isContentAvailable());
            }
		} else {
            BsLog.loge("error", "TapjoyManager::showPlacement placement name=" + placementName + " not found");
		}
	}
	
	public void sendTrackingPurchase(String productId, String currencyCode, String price)
	{
		Tapjoy.trackPurchase(productId, currencyCode, price, null);
	}

    public void onActivityStart(Activity act) {
        // Meant to be called from the host Activity's lifecycle, paired with onActivityStop.
        Tapjoy.onActivityStart(act);
    }
	
	public void onActivityStop(Activity act) {
		Tapjoy.onActivityStop(act);
	}
	
	public void sendLabLevelToTapjoy(int labLevel)
	{
		// The lab level is what Tapjoy receives as the user level.
		Tapjoy.setUserLevel(labLevel);
	}

    // getter
    public boolean isContentShowing() {
        return contentShowing;
    }

    @Override
    public void onContentShow(final TJPlacement placement) {
        BsLog.logi("info", "onContentShow placementName = " + placement.getName());
        contentShowing = true;
    }

    @Override
    public void onContentDismiss(final TJPlacement placement) {
        BsLog.logi("info", "onContentDismiss placementName = " + placement.getName());
        // Preloads the next content so the same placement can be shown again later.
        placement.requestContent();
        UpdateTask.AddTask(
                new Runnable() {
                    @Override
                    public void run() {
                        PlatformWrapper.onTapjoyDismiss();
                    }
                }
        );
        // The flag is cleared only after the dismiss event is queued.
        contentShowing = false;
    }

    @Override
    public void onContentReady(final TJPlacement placement) { }

    @Override
    public void onRequestSuccess(final TJPlacement placement) { }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) { }

    @Override
    public void onClick(TJPlacement placement) { }

    @Override
    public void onPurchaseRequest(final TJPlacement placement, final TJActionRequest request, final String eventName) {
        BsLog.logi("info", "TapjoyManager::onPurchaseRequest var3=" + eventName);
        // Only eventName is handed on; placement and request are not.
        UpdateTask.AddTask(
                new Runnable() {
                    @Override
                    public void run() {
                        PlatformWrapper.onTapjoyPurchaseRequest(eventName);
                    }
                }
        );
    }

    @Override
    public void onRewardRequest(final TJPlacement placement, final TJActionRequest request, final String itemName, final int assetAmount) {
        BsLog.logi("info", "TapjoyManager::onRewardRequest var3=" + itemName + " var4=" + assetAmount);
        // itemName and assetAmount are captured as finals so the queued Runnable can read them
        // when it runs.
        UpdateTask.AddTask(
                new Runnable() {
                    @Override
                    public void run() {
                        PlatformWrapper.onTapjoyRewardRequest(itemName, assetAmount);
                    }
                }
        );
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) { }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) { }
}
