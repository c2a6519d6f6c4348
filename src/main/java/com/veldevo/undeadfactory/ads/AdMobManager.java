/*
 * Wraps one AdMob rewarded video ad for the game as a singleton reached through get(). initialize
 * stores the activity and starts MobileAds; when that completes, a rewarded ad is preloaded but
 * not shown. A later loadAdmobMovieReward(false) either shows the stored ad at once or loads one
 * and shows it when it arrives. ShowReward hands the ad to the SDK, and CloseReward reports the
 * result to PlatformWrapper after a delay, preloading the next ad after a dismissal. Flags shared
 * by these steps track initialization, loading, preload-versus-show intent, whether a reward was
 * earned and whether a show was put off while the activity paused.
 */
package com.veldevo.undeadfactory.ads;

import android.widget.Toast;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;
import com.veldevo.undeadfactory.PlatformWrapper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * AdMobの動画広告を制御するクラス
 * 
 */
public class AdMobManager {

	/*** インスタンス ***/
	private static AdMobManager self = new AdMobManager();

	/*** リワードAD関連定数/inner class ***/
	private static final String TAG 								= "AdMobManager";
	private static final String ADMOB_UNIT_ID 						= "ca-app-pub-0000000000000000/0000000000";	// admob movie
	/**
	 * Returned by GetAdMobRewardUnitID in place of ADMOB_UNIT_ID only when isDebug() is true and
	 * DEBUG_RELEASE_CHECK is false.
	 */
	private static final String TEST_REWARD_UNIT_ID 				= "ca-app-pub-3940256099942544/5224354917";
	/**
	 * Value of mSuspendCancel when no show is pending; REWARD_TYPE_MOVIE marks a show that was
	 * requested while MainActivity.isPausing was set.
	 */
	private static final int REWARD_TYPE_NONE 						= -1;
	private static final int REWARD_TYPE_MOVIE 						= 1;
	private static Toast toast 										= null;
	private boolean DEBUG_RELEASE_CHECK								= false;
	
	/*** リワードAD関連変数 ***/
	private MainActivity activity			 						= null;		// 広告表示用activity
	/**
	 * Holds a loaded ad until ShowReward takes it; it is also cleared by CloseReward and at the
	 * start of CreateRewardAd, so each ad is shown at most once.
	 */
	private RewardedAd mRewardedAd       	 						= null;		// 動画広告
	private boolean initialized 									= false;	// 初期化されたかどうか
	private boolean initializeLoading 								= false;	// 初期化ロード中かどうか
	/**
	 * Read when a load finishes: false means the ad is shown as soon as it arrives. The latest
	 * loadAdmobMovieReward call sets it, even a call made while a load is running.
	 */
	private boolean mRewardPreload			 						= false;	// 表示まで行かない事前ロードかどうか
	/**
	 * Set only by onUserEarnedReward and cleared at each new load request; CloseReward uses it to
	 * tell a rewarded dismissal from an early close.
	 */
	private boolean mRewardComplete 								= false;	// 動画鑑賞完了フラグ
	private boolean mRewardLoading 							   	    = false;	// 動画読み込み中フラグ
	private boolean mMovieShowing 									= false;	// 動画表示中フラグ
	/**
	 * Set by ShowReward when the activity is pausing; RewardSuspendCancel reports it once as a
	 * cancel and resets it.
	 */
	private int mSuspendCancel 										= REWARD_TYPE_NONE;	// 動画読み込み後、画面遷移した場合キャンセルを行う
	

	/**
	 * 下記get()からのみ呼び出される(private) 非staticのコンストラクタ
	 */
	private AdMobManager() {
	}

	/**
	 * Returns the single eagerly created instance, so every caller shares the same flags and
	 * activity.
	 */
	public static AdMobManager get() {
		return self;
	}
	
	/**
	 * 動画広告、リワード広告初期化
	 * @param activity	呼び出し元のActivity
	 */
	public void initialize(MainActivity activity) {
		// アクティビティの設定
		this.activity = activity;
		// ログ出力の初期化
		BsLog.setEnable(false);
		// AdMob初期化
		adMobInitialize();
	}

	public void onStart(MainActivity activity) {
	}

	public void onStop(MainActivity activity) {
	}
	
	/**
	 * リワードAD初期化処理
	 */
	public void adMobInitialize() {
		// Both guards make repeat calls harmless: a second call while MobileAds is still starting,
		// or after it has finished, does nothing.
		if (initializeLoading) {
			return;
		}
		if (initialized) {
			return;
		}
		BsLog.logd(TAG, "adMobInitialize start");
		initializeLoading = true;
		// Completion arrives later through the listener, so isEnable and loadAdmobMovieReward keep
		// returning early until initialized becomes true there.
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
				initializeLoading = false;
				initialized = true;
				startInitialize();
			}
		});
		
	}
	
	/**
	 * 初期化された後の動画広告ロード処理
	 */
	private void startInitialize() {
		initializeRewardAd();
	}
	
	/**
	 * Posted to the main handler; if ShowReward put a show off while paused, the game is told with
	 * onCancelVideoAdRequest(0) and the mark is cleared, so a second call reports nothing.
	 */
	public void RewardSuspendCancel() {
		MainActivity.getHandler().post(new Runnable() {
			public void run() {
				if (mSuspendCancel != REWARD_TYPE_NONE) {
					PlatformWrapper.onCancelVideoAdRequest(0);
					mSuspendCancel = REWARD_TYPE_NONE;
				}
			}
		});	
	}
	
	/**
	 *　初期化されたかを返す
	 * @return 	true:初期化済み
	 */
	public boolean isInitialized(){
		return initialized;
	}
	
	/**
	 * 動画広告表示されているかを返す
	 * @return  true:表示されている
	 */
	public boolean isShowing() {
		return mMovieShowing;
	}
	
	/**
	 *　有効化されているか。動画広告などが使えるかを返す
	 * @return 	true:使える
	 */
	public boolean isEnable() {
		// admobが初期化されたかどうかの処理を行う。
		if (!initialized) {
			return false;
		}
		return true;
	}
	

	
	/**
	 * デバッグ中か返す
	 * @return true:デバッグ
	 */
	private boolean isDebug() {
		return false;
	}
	
	private String GetAdMobRewardUnitID() {
		// isDebug() returns false, so this returns ADMOB_UNIT_ID whatever DEBUG_RELEASE_CHECK
		// holds.
		if (isDebug() && !DEBUG_RELEASE_CHECK) {
			return TEST_REWARD_UNIT_ID;
		}
		return ADMOB_UNIT_ID;
	}
	
	/**
	 * 時間が停止する動画広告確認用　DEBUG
	 */
	public void ShowTestMediation() {
		BsLog.logd(TAG, "ShowTestMediation");
		
		return;
	}

	/**
	 * 動画広告を読み込む
	 */
	private void initializeRewardAd() {
		// Preload only: the ad is fetched and kept, not shown.
		loadAdmobMovieReward(true);
	}
	
	/**
	 * リワード動画広告読み込み
	 * @param preload	true:広告表示までは行わない
	 */
	public void loadAdmobMovieReward(final boolean preload) {
		BsLog.logd(TAG, "loadAdmobMovieReward:" + preload + ":mRewardPreload=" + mRewardPreload);
		// Before MobileAds finishes starting, requests are dropped rather than queued.
		if(!initialized) {
			BsLog.logd(TAG, "initialized ERROR");
			return;
		}

		// Only one load runs at a time. A call made during a load just replaces the preload
		// intent, so a show request made while a preload is in flight makes onAdLoaded show the
		// ad.
		if (mRewardLoading) {
			BsLog.logd(TAG, "loadAdmobMovieReward loading.");
			mRewardPreload = preload;
			return;
		}
		// Reset here so that a reward earned from an earlier ad is not counted for this one.
		mRewardComplete = false;
		mRewardLoading = true;
		// Set here, not in the post, so a show request made before the post runs is kept.
		mRewardPreload = preload;
		
		MainActivity.getHandler().post(new Runnable() {
			public void run() {
				// A show request with an ad already stored skips the network and shows at once;
				// otherwise a fresh ad is fetched, and any stored one is discarded.
				if (mRewardPreload == false && mRewardedAd != null) {
					mRewardLoading = false;
					ShowReward();
				} else {
					CreateRewardAd();
				}
			}
		});	
	}
	
	/**
	 * 実際に動画広告を作成。プリロードを行う。
	 */
	public void CreateRewardAd() {
		BsLog.logd(TAG, "CreateRewardAd");
		// リワードをリセット
		mRewardedAd = null;
		
		// 新しい広告リクエストを作成し、それを使用して広告をロード
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Both callbacks clear mRewardLoading so that the next loadAdmobMovieReward call is not
		// swallowed by the loading guard.
		RewardedAd.load(activity, GetAdMobRewardUnitID(), adRequest, new RewardedAdLoadCallback() {
			// ロード失敗
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				BsLog.logd(TAG, "RewardedAdLoadCallback.onAdFailedToLoad:adError=" + adError.getMessage());
				mRewardLoading = false;
				if (isDebug()) {
					Toast.makeText(activity, "RewardAd.onAdFailedToLoad:" + adError.getMessage(), Toast.LENGTH_SHORT).show();
				}
				// A failed load is reported through CloseReward as a cancel with code 1, even when
				// it was only a preload, and no reload is scheduled.
				CloseReward(false, false);
			}
			
			@Override
			public void onAdLoaded(RewardedAd rewardedAd) {
				BsLog.logd(TAG, "RewardedAdLoadCallback.onAdLoaded");
				mRewardLoading = false;
				if (isDebug()) {
					Toast.makeText(activity, "RewardAd.onAdLoaded", Toast.LENGTH_SHORT).show();
				}
				mRewardedAd = rewardedAd;
				
				// mRewardPreload is read here rather than when the load started, so an intent
				// changed during the load decides.
				if (mRewardPreload == false) {
					// すぐにリワード広告動画を表示する
					ShowReward();
				}
			}
		});
	}
	
	/**
	 * 動画広告表示
	 */
	public void ShowReward() {
		BsLog.logd(TAG, "ShowReward:rewardPreload=" + mRewardPreload);
		mRewardPreload = false;
		// While the activity is pausing, the ad is kept and only marked for RewardSuspendCancel;
		// mMovieShowing stays false.
		if (MainActivity.isPausing) {
			mSuspendCancel = REWARD_TYPE_MOVIE;
		} else {
			mMovieShowing = true;
			RewardedAd ad = mRewardedAd;
			// The ad is taken out of the field before showing, so a later call cannot show the
			// same ad twice.
			mRewardedAd = null;
			if (ad != null) {
				ad.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdShowedFullScreenContent() {
						BsLog.logd(TAG, "RewardAd.onAdShowedFullScreenContent");
						if (isDebug()) {
							Toast.makeText(activity, "RewardAd.onAdShowedFullScreenContent", Toast.LENGTH_SHORT).show();
						}
					}
		
					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						BsLog.logd(TAG, "RewardAd.onAdFailedToShowFullScreenContent: adError=" + adError.getMessage());
						// 動画表示に失敗しました。 リワードキャンセル。リワードリロード
						if (isDebug()) {
							Toast.makeText(activity, "RewardAd.onAdFailedToShowFullScreenContent:" + adError.getMessage(), Toast.LENGTH_SHORT).show();
						}
						// A failed show ends as a cancel with code 1 and no reload.
						CloseReward(false, true);
					}
		
					@Override
					public void onAdDismissedFullScreenContent() {
						BsLog.logd(TAG, "RewardAd.onAdDismissedFullScreenContent");
						if (isDebug()) {
							Toast.makeText(activity, "RewardAd.onAdDismissedFullScreenContent", Toast.LENGTH_SHORT).show();
						}
						// リワードアドを閉じた。 リワードリロード
						CloseReward(true, true);
					}
				});
				// The earned flag set in this listener is read by CloseReward only after its 300
				// ms delay and a further handler turn.
				ad.show(activity, new OnUserEarnedRewardListener() {
					@Override
					public void onUserEarnedReward(RewardItem rewardItem) {
						// ユーザが報酬を獲得した。
						// 報酬処理OK
						BsLog.logd(TAG, "onUserEarnedReward:" + rewardItem.toString());
						if (isDebug()) {
							Toast.makeText(activity, "onUserEarnedReward", Toast.LENGTH_SHORT).show();
						}
						mRewardComplete = true;
					}
				});
			} else {
				// リワード広告動画表示失敗
				CloseReward(false, true);
			}
		}
	}
	
	/**
	 * 動画広告の後処理。成功／失敗で動画表示前の画面に戻るのか、そのまま処理を続けるのか、広告のリロードを変える。
	 * @param isSuccess		鑑賞OKで後処理をするか
	 * @param fromShow		動画表示中からの遷移かどうか
	 */
	private void CloseReward(final boolean isSuccess, boolean fromShow) {
		BsLog.logd(TAG, "CloseReward:rewardComplete=" + mRewardComplete);
		// State is reset at once, while the report to the game waits about 300 ms and then one
		// more handler turn.
		mMovieShowing = false;
		mRewardPreload = false;
		mRewardedAd = null;
		MainActivity.getHandler().postDelayed(new Runnable() {
			public void run() {
				// If initialize was never called, nothing is reported.
				if (activity == null) {
					return;
				}
				MainActivity.getHandler().post(new Runnable() {
					public void run() {
						// Example: a dismissal after onUserEarnedReward leads to
						// onRewardedVideoAdRequest, and a dismissal without it leads to
						// onCancelVideoAdRequest(0); both then preload the next ad. Failures
						// (isSuccess false) report onCancelVideoAdRequest(1) and stop there.
						if (isSuccess == false) {
							PlatformWrapper.onCancelVideoAdRequest(1);
						} else {
							if (mRewardComplete == true) {
								PlatformWrapper.onRewardedVideoAdRequest();
							} else {
								BsLog.logd(TAG, "CloseReward: cancelRequest");
								PlatformWrapper.onCancelVideoAdRequest(0);
							}
							loadAdmobMovieReward(true);
						}
					}
				});
			}
		}, 300);
	}
}
