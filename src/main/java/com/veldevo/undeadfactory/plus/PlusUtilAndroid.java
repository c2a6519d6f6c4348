/*
 * Keeps track of a Google Play services sign-in for MainActivity, which passes its lifecycle and
 * connection callbacks on to this class. The class holds the connecting flag and cached account
 * fields. signIn stores a one-shot listener and, on the main handler, either connects or starts
 * the resolution of the last failed connection. onActivityResult reconnects after that resolution,
 * and onConnected fills the account fields and fires the listener. onCreate must run first,
 * because it builds the client and dialog that several callbacks use without a null check.
 * Failures, stops and sign-outs clear the cached fields through reset, and some of them report to
 * PlatformWrapper.
 */
package com.veldevo.undeadfactory.plus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;
import com.veldevo.undeadfactory.PlatformWrapper;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import org.json.JSONObject;

public class PlusUtilAndroid implements PlusUtil {

	/**
	 * Identifies the app in the App Indexing view action that onStart starts and onStop ends.
	 */
	static final Uri APP_URI = Uri.parse("android-app://com.veldevo.undeadfactory/veldevo/undeadfactory");
	private static final boolean debugLog = true; // [debug]
	/**
	 * Request code given to startResolutionForResult; onActivityResult ignores results that carry
	 * any other code.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 18184;
	/**
	 * Used for userGender before any person data arrives and after every reset().
	 */
	private static final int DEFAULT_GENDER = 2; // その他
	
	private final MainActivity mainActivity;
	private ProgressDialog m_progressDialog;
	/**
	 * Set while a connect, resolution or sign-out is pending and cleared when it ends;
	 * isConnecting exposes it to callers that poll asynchronous work.
	 */
	private boolean connecting = false;
	private boolean signedIn = false;
	private GoogleApiClient googleApiClient = null;
	/**
	 * Guarded by this; onConnected takes and clears it, so it fires at most once, and stop,
	 * revoke, disconnect and unresolved failure also clear it.
	 */
	private PlusSignInListener signInListener = null;
	/**
	 * Last failed connection, kept so that a later signIn can start its resolution; cleared once
	 * the user grants that resolution.
	 */
	private ConnectionResult connectionResult = null;
	private String userID = null;
	private String userName = null;
	private String userBirthday = null;
	private int userGender = DEFAULT_GENDER;

	public PlusUtilAndroid(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/** ログを出力します。 */
	private static void logi(String msg) {
		if (debugLog && BsLog.isEnable())
			BsLog.logw(PlusUtilAndroid.class.getSimpleName(), msg);
	}
	
	/** エラーログを出力します。 */
	private static void loge(String msg) {
		if (debugLog && BsLog.isEnable())
			BsLog.loge(PlusUtilAndroid.class.getSimpleName(), msg);
	}
	
	/** 状態をリセットします。 */
	@Override
	public void reset() {
		// Clears only the cached account data; the client connection, listener and connecting flag
		// are left to the caller.
		signedIn = false;
		userID = null;
		userName = null;
		userBirthday = null;
		userGender = DEFAULT_GENDER;
	}
	

	/** onCreateが呼ばれたとき、MainActivityから呼んでください。 */
	public void onCreate() {
		// Both APIs are added only if available, and the connection callbacks go to MainActivity,
		// which must forward them back here.
		googleApiClient = new GoogleApiClient.Builder(mainActivity)
				.addApiIfAvailable(AppIndex.API)
				.addApiIfAvailable(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(mainActivity)
				.addOnConnectionFailedListener(mainActivity)
				.build();
		// signIn shows this dialog when it starts a resolution, and onConnectionFailed later reads
		// isShowing to tell a user-started sign-in from a background connect.
		m_progressDialog = new ProgressDialog(mainActivity);
		m_progressDialog.setMessage("connecting...");
	}

	/** onStartが呼ばれたとき、MainActivityから呼んでください。 */
	public void onStart() {
		if (googleApiClient != null) {
			logi("onStart(): googleApiClient.connect() called");
			// Connects only when idle and not already connected, so a repeated onStart starts no
			// second connect; the index view action starts alongside.
			if (!connecting && !isSignedIn()) {
				connecting = true;
				googleApiClient.connect();
				String title = "App Indexing API Title";
				Action app = Action.newAction("http://schema.org/ViewAction", title, APP_URI);
				AppIndex.AppIndexApi.start(googleApiClient, app);
			}
		}
	}

	/** onStopが呼ばれたとき、MainActivityから呼んでください。 */
	public void onStop() {
		if (googleApiClient != null) {
			logi("onStop(): googleApiClient.disconnect() called");
			String title = "App Indexing API Title";
			Action app = Action.newAction("http://schema.org/ViewAction", title, APP_URI);
			// The index action is ended before the disconnect, and cached data and the listener
			// are then cleared so that a stale listener cannot fire after a restart.
			AppIndex.AppIndexApi.end(googleApiClient, app);
			googleApiClient.disconnect();
			reset();
			synchronized (this) {
				signInListener = null;
			}
			connecting = false;
		}
	}

	/** onActivityResultが呼ばれたとき、MainActivityから呼んでください。 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Reconnects after a resolution whether or not it was granted; a refusal only dismisses
		// the dialog first, while a grant also forgets the old failure.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
			if (resultCode == MainActivity.RESULT_OK) {
				logi("onActivityResult(): sign in request granted, googleApiClient.connect() called");
				connectionResult = null;
			} else {
				loge("onActivityResult(): sign in request failed");
				m_progressDialog.dismiss();
			}
			googleApiClient.connect();
		}
	}

	/** アカウント認証を解除したとき、MainActivityから呼んでください。 */
	public void onAccessRevoked(ConnectionResult status) {
		// Disconnects first only when the status is not a success, but clears state and reconnects
		// in every case.
		if (!status.isSuccess()) {
			logi("onAccessRevoked(): googleApiClient.disconnect() called");
			googleApiClient.disconnect();
		}
		logi("onAccessRevoked(): googleApiClient.connect() called");
		reset();
		synchronized (this) {
			signInListener = null;
		}
		googleApiClient.connect();
		connecting = false;
		// SNS連携解除を通知
		PlatformWrapper.onSnsLoginChange("");
	}

	/** 接続に失敗したとき、MainActivityから呼んでください。 */
	public void onConnectionFailed(ConnectionResult result) {
		logi("onConnectionFailed() : " + result.getErrorCode() + " : " + result.toString());
		// Recorded even when not resolved here, so that a later signIn can resolve it.
		connectionResult = result;
		reset();
		connecting = false;

		// プログレスダイアログが表示されている
		// ユーザー自身の操作により発生した事象であれば、解決を図る
		// A failure without a resolution ends the sign-in as a failure, as when no dialog shows.
		if (m_progressDialog.isShowing() && connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(mainActivity, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				logi("signIn(): failed to request sign in, googleApiClient.connect() called");
				googleApiClient.connect();
				connecting = false;
			}

		} else {

			// The failure is final here: the listener is dropped unfired and PlatformWrapper is
			// told.
			m_progressDialog.dismiss();
			synchronized (this) {
				signInListener = null;
			}

			PlatformWrapper.onSnsFailed();
		}
	}

	/** Google+への認証が完了したとき、MainActivityから呼んでください。 */
	public void onConnected(Bundle hint) {
		m_progressDialog.dismiss();
		logi("onConnected()");
		// Lower-cased so that the same account always gives the same ID string, for example "AbC"
		// becomes "abc"; the account name is also what sendRegistLogin sends.
		userID = Plus.AccountApi.getAccountName(googleApiClient);
		if (userID != null)
			userID = userID.toLowerCase();
		Person currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);
		// Without person data the sign-in still completes, with the account name alone.
		if (currentUser != null) {
			userName = formatName(currentUser.getName());
			userBirthday = currentUser.getBirthday();
			userGender = currentUser.getGender();
		}
		signedIn = true;
		// Swapped out under the lock and called outside it, so the listener fires at most once and
		// its callback runs without holding this.
		PlusSignInListener signInListener;
		synchronized (this) {
			signInListener = this.signInListener;
			this.signInListener = null;
		}
		if (signInListener != null) {
			signInListener.onSignIn();
		}
		connecting = false;
	}
	
	/**
	 * Prefers the provider's formatted name; otherwise joins prefix, given, middle, family and
	 * suffix with single spaces and skips absent parts, e.g. given "Ann" and family "Lee" give
	 * "Ann Lee"; returns null when no part exists.
	 */
	private String formatName(Person.Name name) {
		String formatted = null;
		if (name.hasFormatted()) {
			formatted = name.getFormatted();
		} else {
			StringBuilder formattedBuilder = new StringBuilder();
			if (name.hasHonorificPrefix()) {
				formattedBuilder.append(name.getHonorificPrefix());
			}
			if (name.hasGivenName()) {
				// The length check keeps a leading space out when earlier parts were absent.
				if (formattedBuilder.length() > 0) {
					formattedBuilder.append(" ");
				}
				formattedBuilder.append(name.getGivenName());
			}
			if (name.hasMiddleName()) {
				if (formattedBuilder.length() > 0) {
					formattedBuilder.append(" ");
				}
				formattedBuilder.append(name.getMiddleName());
			}
			if (name.hasFamilyName()) {
				if (formattedBuilder.length() > 0) {
					formattedBuilder.append(" ");
				}
				formattedBuilder.append(name.getFamilyName());
			}
			if (name.hasHonorificSuffix()) {
				if (formattedBuilder.length() > 0) {
					formattedBuilder.append(" ");
				}
				formattedBuilder.append(name.getHonorificSuffix());
			}
			if (formattedBuilder.length() > 0) {
				formatted = formattedBuilder.toString();
			}
		}
		return formatted;
	}

	/** Google+の認証が切断されたとき、MainActivityから呼んでください。 */
	public void onDisconnected() {
		logi("onDisconnected(): googleApiClient.connect() called");
		reset();
		synchronized (this) {
			signInListener = null;
		}
		// The state is cleared before reconnecting, so the reconnect starts without stale account
		// data or a pending listener.
		googleApiClient.connect();
		connecting = false;
	}

	/** サインインを要求します。 */
	@Override
	public void signIn(final PlusSignInListener l) {
		if (BsLog.isEnable()) {BsLog.logi("info", "PlusUtilAndroid signIn()");}
		// Already connected: l is neither stored nor called.
		if (isSignedIn()) {
			connecting = false;
		} else {
			connecting = true;
			reset();
			synchronized (this) {
				signInListener = l;
			}
			// Runs later on MainActivity's handler, reading connectionResult at that time rather
			// than when signIn was called.
			MainActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					// No failed connection to resolve yet: the connect answers, as on a failed request.
					if (connectionResult == null) {
						logi("signIn(): no connection result, googleApiClient.connect() called");
						googleApiClient.connect();
						connecting = false;
						return;
					}
					try {
						// The dialog is shown only after the resolution starts, which is the
						// condition onConnectionFailed checks.
						connectionResult.startResolutionForResult(mainActivity, REQUEST_CODE_RESOLVE_ERR);
						m_progressDialog.show();
					} catch (IntentSender.SendIntentException e) {
						logi("signIn(): failed to request sign in, googleApiClient.connect() called");
						googleApiClient.connect();
						connecting = false;
					}
				}
			});
		}
	}

	/** サインアウトします。 */
	@Override
	public void signOut() {
		if (BsLog.isEnable()) {BsLog.logi("info", "PlusUtilAndroid signOut()");}
		if (isSignedIn()) {
			// The flag stays set until the posted task runs; the default account is cleared before
			// the disconnect, and a reconnect follows.
			connecting = true;
			reset();
			MainActivity.getHandler().post(new Runnable() {
				@Override
				public void run() {
					if (googleApiClient.isConnected()) {
						Plus.AccountApi.clearDefaultAccount(googleApiClient);
						logi("signOut(): googleApiClient.disconnect() called");
						googleApiClient.disconnect();
						connecting = false;
						logi("signOut(): googleApiClient.connect() called");
						googleApiClient.connect();
					} else {
						connecting = false;
					}
				}
			});
		} else {
			connecting = false;
		}
	}

	/** サインインしているかどうかを返します。 */
	@Override
	public boolean isSignedIn() {
		// Derived from the client's live connection rather than the signedIn field, so it is false
		// before onCreate and after any disconnect.
		return googleApiClient != null && googleApiClient.isConnected();
	}
	
	/** 接続中かどうかを返します。(非同期処理用) */
	@Override
	public boolean isConnecting() {
		return connecting;
	}

	/** サインインしているアカウントのIDを取得します。 */
	@Override
	public String getUserID() {
		return userID;
	}

	/** サインインしているアカウントの名前を取得します。 */
	@Override
	public String getUserName() {
		return userName;
	}

	/** サインインしているアカウントの誕生日を取得します。 */
	@Override
	public String getUserBirthday() {
		return userBirthday;
	}

	/** サインインしているアカウントの性別を取得します。 */
	@Override
	public int getUserGender() {
		return userGender;
	}

	// ログイン済みの場合はSNS情報を登録
	@Override
	public void sendRegistLogin() {
		if (BsLog.isEnable()) {BsLog.logi("info", "PlusUtilAndroid sendRegistLogin()");}
		// Only when connected; if a put throws, the error is printed and the partly filled JSON is
		// still sent.
		if (isSignedIn()) {
			JSONObject json = new JSONObject();
			try {
				json.put("user_id", PlatformWrapper.getUserID());
				json.put("sns_type", MainActivity.SNS_TYPE_GOOGLE);
				json.put("sns_data", userID); // アカウント名
			} catch (Exception e) {
				e.printStackTrace();
			}
			PlatformWrapper.onSnsLoginChange(json.toString());
		}
	}
	
}
