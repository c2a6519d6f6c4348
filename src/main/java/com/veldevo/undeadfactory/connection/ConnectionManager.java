/*
 * Sends the game's JSON requests and resource downloads over a fixed pool of HttpConnection slots
 * and routes each outcome back to RootView, or to BillingManager for billing calls. Each request
 * first checks the device's network state, then wraps the shared header object and a
 * caller-supplied body in one envelope and hands a ConnectionListener to a slot. The listener
 * turns success, failure, time-out and save errors into a numeric ret code and a payload. JSON
 * replies pass through onConnectionFinished, which unpacks gzip-compressed tables on a worker
 * thread; onConnectProcessFinish then strips the table and gzip keys and forwards the rest. Work
 * finished on background threads posts its completion through UpdateTask, and update forwards to
 * each slot's own update.
 */
package com.veldevo.undeadfactory.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;
import com.veldevo.undeadfactory.PlatformWrapper;
import com.veldevo.undeadfactory.RootView;
import com.veldevo.undeadfactory.UpdateTask;
import com.veldevo.undeadfactory.billing.manager.BillingManager;
import com.veldevo.undeadfactory.fcm.FCMManager;
import com.veldevo.undeadfactory.util.string.Base64;
import com.veldevo.undeadfactory.util.string.Base64DecoderException;
import com.veldevo.undeadfactory.util.string.StringConvert;
import com.veldevo.undeadfactory.util.string.StringEncriptor;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionManager
{
	private final Context context;
	private final ConnectivityManager connectivityManager;
	/**
	 * Shared request header. sendData and sendBilling put this same object under "head", so
	 * changeToken's in-place edit reaches every later request, while createHeader replaces it with
	 * a new object.
	 */
	private JSONObject header;
	/**
	 * One HttpConnection per slot. requestResource picks the slot by connectionIndex, while
	 * sendData and sendBilling always use slot 0.
	 */
	private final HttpConnection asyncHttpConnection[];
	private final RootView rootView;
	/**
	 * When true, tables parsed by sendData are passed with the drop flag set, and the next
	 * createHeader adds debug_master.
	 */
	private boolean alwaysDropTable = false;
	/**
	 * Slot count, at least 1 after the constructor's clamp.
	 */
	private final int connectionNum;

	/**
	 * Result of checkNetworkConnection: no active network, a network that is not connected, or a
	 * connected one.
	 */
	enum NetworkState {
		FINE,
		OFFLINE,
		BAD
	}
	
	public static final int CONNECTION_TYPE_BILLING_REGIST = 9;
	public static final int CONNECTION_TYPE_RESOURCE_DOWNLOAD = 1000;

	/**
	 * Values handed on as ret. The negative ones are produced here for local failures, while
	 * sendData passes the server's own "ret" through.
	 */
	private static final int RESPONSE_CODE_SUCCESS = 1;
	private static final int RESPONSE_CODE_NOT_MODIFIED = 3;
	public static final int RESPONSE_CODE_UNSUPPORTED_CHARACHTER = -1000;
	private static final int RESPONSE_CODE_DEVICE_OFFLINE = -600;
	private static final int RESPONSE_CODE_BAD_CONNECTION = -600;
	private static final int RESPONSE_CODE_TIME_OUT = -300;
	private static final int RESPONSE_CODE_NORMAL_FAILURE = -400;
	private static final int RESPONSE_CODE_SAVE_RESOURCE_FAILED = -700;

	/**
	 * Billing outcome codes. -1 goes to BillingManager on failure, time-out or a malformed reply.
	 */
	private static final int BILLING_CONNECTION_SUCCESS = 1;
	private static final int BILLING_CONNECTION_FAILED = -1;

	/**
	 * Carriers recognised by getTelecomsCarrier. Each one carries the string sent as carrier_name
	 * in the header.
	 */
	public enum TelecomsCarriers {
		UNKNOWN("Unknown"),
		DOCOMO("docomo"),
		KDDI("au"),
		SOFTBANK("SoftBank");

		private final String name;

		TelecomsCarriers(final String name)
		{
			this.name = name;
		}

		public String getName() { return this.name; }
	}

	public ConnectionManager(final Context context, final RootView rootView, int connectionNum)
	{
		this.context = context;
		this.rootView = rootView;
		// A count below 1, such as 0, becomes 1, so slot 0, which sendData and sendBilling use,
		// always exists.
		if(connectionNum < 1) connectionNum = 1;
		this.connectionNum = connectionNum;
		asyncHttpConnection = new HttpConnection[connectionNum];
		for(int cnt = 0; cnt < this.connectionNum; cnt++)
		{
			asyncHttpConnection[cnt] = new HttpConnection();
		}
		
		// The header needs context and rootView, so it is built after they are assigned. It starts
		// with the account fields included and the image mount flag off.
		createHeader(true, false);
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	// コネクション処理の更新を行う.
	public void update()
	{
		// Calls each slot's update in index order.
		for(int cnt = 0; cnt < connectionNum; cnt++)
		{
			asyncHttpConnection[cnt].update();
		}
	}
	
	/**
	 * No network info gives OFFLINE, info that is not connected gives BAD, and anything else gives
	 * FINE. It runs before each request and again in onFailed to explain a failure.
	 */
	private NetworkState checkNetworkConnection()
	{
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if(networkInfo == null)
		{
			if(BsLog.isEnable()) BsLog.loge("error", "device is offline");
			return NetworkState.OFFLINE;
		}
		
		if(!networkInfo.isConnected())
		{
			if(BsLog.isEnable()) BsLog.loge("error", "unable to establish network connection");
			return NetworkState.BAD;
		}
		
		return NetworkState.FINE;
	}
	
	// リソース以外のコネクト処理.
	public synchronized void sendData(final String url, final String jsonData, final int connectionType)
	{
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::sendData url=" + url + " jsonData=" + jsonData + " connectionType=" + connectionType);
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::sendData head=" + header);

		// Always slot 0, so these requests share one connection.
		final int connectionIndex = 0;
		// An offline or unconnected device gets a local error code and message through
		// onConnectionFinished at once, and no request is sent.
		switch(checkNetworkConnection())
		{
			case OFFLINE:
				onConnectionFinished(connectionType, RESPONSE_CODE_DEVICE_OFFLINE, "device is offline", connectionIndex); // デバイスがオフライン
				return;
			case BAD:
				onConnectionFinished(connectionType, RESPONSE_CODE_BAD_CONNECTION, "unable to establish network connection", connectionIndex); // 接続できない
				return;
			default:
				break;
		}
		
		// The request body is {"head": header, "body": ...}. An empty jsonData gives an empty body
		// object; otherwise jsonData must be a JSON object string, or the catch below only logs
		// and nothing is sent.
		JSONObject json = new JSONObject();
		try
		{
			json.put("head", header);
			if(jsonData.equals("")) json.put("body", new JSONObject()); // jsonDataがemptyなら空body.
			else json.put("body", new JSONObject(jsonData)); // ある場合はそのjsonObjectを.
			
			// POST with no etag, zero lastModified and range -1..-1. This listener uses only
			// onSucceeded, onFailed and onTimeOut; its other callbacks throw.
			asyncHttpConnection[connectionIndex].execute(connectionIndex, url, json.toString(), connectionType, null, 0, -1, -1, HttpConnection.ConnectionProtocol.POST, new ConnectionListener()
			{
				@Override
				public void onSucceeded(final int connectionIndex, final int connectionType, final JSONObject receivedData)
				{
					// A null reply is reported with the offline code and its own message.
					if(receivedData == null)
					{
						onConnectionFinished(connectionType, RESPONSE_CODE_DEVICE_OFFLINE, "received data is null", connectionIndex);
						return;
					}

					// Stays 0 if the reply has no readable "ret". Parse errors here are only
					// logged, and processing continues.
					int retValue = 0;
					try
					{
						retValue = receivedData.getInt("ret");
						if(BsLog.isEnable()) BsLog.logi("info","retValue=" + retValue + " connectionType=" + connectionType + " receivedData=" + receivedData);
					} catch (final JSONException e)
					{
						if(BsLog.isEnable()) BsLog.loge("error", "RootView::checkConnectionState failed to create json body", e);
						e.printStackTrace();
					} catch (final NullPointerException e)
					{
						if(BsLog.isEnable()) BsLog.loge("error", "RootView::checkConnectionState failed to create json body", e);
						e.printStackTrace();
					}
					// Final copy so the task posted from the worker thread can use it.
					final int ret = retValue;
					
					if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::checkConnection receivedDataLength=" + receivedData.toString().getBytes(Charset.forName("UTF-8")).length);

					try
					{
						// get("data") throws when the key is absent. The outer catch reports that
						// reply as a failure.
						if((receivedData.get("data") instanceof JSONObject) && (receivedData.getJSONObject("data").has("table")))
						{
							if(BsLog.isEnable()) BsLog.logi("info",	"checkConnectionState data has table");
							// Table parsing runs on a new thread with the alwaysDropTable flag,
							// and its completion is posted through UpdateTask, so RootView hears
							// of it only after the tables are stored. The data object still holds
							// its table key at this point; onConnectProcessFinish removes it.
							final JSONObject data = receivedData.getJSONObject("data");
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										PlatformWrapper.parseTableJSON(data.getJSONObject("table").toString(), alwaysDropTable);
										UpdateTask.AddTask(new Runnable()
										{
											@Override
											public void run()
											{
												onConnectionFinished(connectionType, ret, data, connectionIndex);
											}
										});
									} catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							}).start();
						}
						else
						{
							if(BsLog.isEnable()) BsLog.logi("info",	"checkConnectionState data has no table");
							// With no table, the data value goes straight on. A value that is not
							// an object reaches RootView as its toString.
							onConnectionFinished(connectionType, retValue, receivedData.get("data"), connectionIndex);
						}
					} catch (JSONException e)
					{
						if(BsLog.isEnable()) BsLog.loge("error", "ConnectionManager::checkConnectionState", e);
						onConnectionFinished(connectionType, RESPONSE_CODE_NORMAL_FAILURE, "unknown error", connectionIndex);
					}
				}
	
				// ネイティブ側面のリソース保存のみに使う.
				@Override
				public void onRequestResourceSucceeded(int connectionIndex, String url, int connectionType,	byte[] receivedData, String etag, long lastModified)
				{
					throw new UnsupportedOperationException();
				}
	
				@Override
				public void onFailed(final int connectionIndex, final int connectionType)
				{
					if(BsLog.isEnable()) BsLog.logi("info", "checkConnectionState failed connectionType = " + connectionType);

					// Re-checks the network to tell an offline or unconnected device apart from a
					// failure on a working network, which gets -400.
					switch(checkNetworkConnection())
					{
						case OFFLINE:
							onConnectionFinished(connectionType, RESPONSE_CODE_DEVICE_OFFLINE, "device is offline", connectionIndex); // デバイスがオフライン
							return;
						case BAD:
							onConnectionFinished(connectionType, RESPONSE_CODE_BAD_CONNECTION, "unable to establish network connection", connectionIndex); // 接続できない
							return;
						case FINE:
							onConnectionFinished(connectionType, RESPONSE_CODE_NORMAL_FAILURE, "unknown error", connectionIndex);
							break;
						default:
							break;
					}
				}
	
				@Override
				public void onTimeOut(final int connectionIndex, final int connectionType)
				{
					if(BsLog.isEnable()) BsLog.logi("info", "checkConnectionState time out");
					onConnectionFinished(connectionType, RESPONSE_CODE_TIME_OUT, "connection timed out", connectionIndex);
				}
	
				@Override
				public void onNotModified(int connectionIndex, int connectionType)
				{
					throw new UnsupportedOperationException();
				}
	
				@Override
				public boolean onDoInBackground(int connectionIndex, String url, int connectionType, byte[] receivedData, int rangeStart, int rangeEnd, int length)
				{
					throw new UnsupportedOperationException();
				}
	
				@Override
				public void onDoInBackgroundFailed(int connectionIndex, int connectionType)
				{
					throw new UnsupportedOperationException();
				}
			});
		}catch(final JSONException e)
		{
			if(BsLog.isEnable()) BsLog.loge("error", "ConnectionManager::sendData failed to create json body", e);
		}
	}
	
	public synchronized void clearLastModified(int connectionType)
	{
		// Deletes both validators stored for this type, so the next checked request for this type
		// no longer finds them.
		rootView.deleteFromFile("etag" + connectionType);
		rootView.deleteFromFile("lastModified" + connectionType);
	}

	// リソースのコネクト処理.
	public synchronized void requestResource(final int connectionIndex, final String url, final int connectionType, final boolean checkModified, final int rangeStart, final int rangeEnd)
	{
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::downloadResourceMaster url=" + url + " connectionType=" + connectionType);
		
		// Same early exit as sendData: a local error code and no request.
		switch(checkNetworkConnection())
		{
			case OFFLINE:
				onConnectionFinished(connectionType, RESPONSE_CODE_DEVICE_OFFLINE, "device is offline", connectionIndex);
				return;
			case BAD:
				onConnectionFinished(connectionType, RESPONSE_CODE_BAD_CONNECTION, "unable to establish network connection", connectionIndex);
				return;
			default:
				break;
		}
		
		final String etag;		
		// Cached validators are read only when checkModified is set, with null and 0 passed as the
		// fallback values. They are stored under keys built from the connection type; for example,
		// type 1000 uses "etag1000" and "lastModified1000".
		if(checkModified) etag = rootView.readFromFile("etag" + connectionType, null);
		else etag = null;
		
		final long lastModified;
		if(checkModified) lastModified = rootView.readFromFile("lastModified" + connectionType, 0L);
		else lastModified = 0;
		
		// GET on the caller's slot. connectionIndex must lie in 0..connectionNum-1, or the array
		// access throws before any request starts.
		asyncHttpConnection[connectionIndex].execute(connectionIndex, url, "", connectionType, etag, lastModified, rangeStart, rangeEnd, HttpConnection.ConnectionProtocol.GET, new ConnectionListener()
		{
			@Override
			public void onSucceeded(int connectionIndex, int connectionType, JSONObject receivedData)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public void onRequestResourceSucceeded(int connectionIndex, String url, int connectionType, byte[] data, String newEtag, long newLastModified)
			{
				if(BsLog.isEnable()) BsLog.logi("info", "onRequestResourceSucceeded connectionType = " + connectionType);
				
				// New validators replace the stored ones only for checked requests. The lock is
				// the same monitor the synchronized methods hold, so the save does not interleave
				// with clearLastModified or with a requestResource that is reading them.
				if(checkModified)
				{
					synchronized(ConnectionManager.this)
					{
						if(BsLog.isEnable()) BsLog.logi("info", "newEtag=" + newEtag + " newLastModified=" + newLastModified);
	
						rootView.saveToFile("etag" + connectionType, newEtag);
						rootView.saveToFile("lastModified" + connectionType, newLastModified);
					}
				}

				// Success reaches RootView with an empty string as the payload.
				onConnectionFinished(connectionType, RESPONSE_CODE_SUCCESS, "", connectionIndex);
			}

			@Override
			public void onFailed(final int connectionIndex, final int connectionType)
			{
				if(BsLog.isEnable()) BsLog.logi("info", "checkConnectionState failed connectionType = " + connectionType);

				switch(checkNetworkConnection())
				{
					case OFFLINE:
						onConnectionFinished(connectionType, RESPONSE_CODE_DEVICE_OFFLINE, "device is offline", connectionIndex); // デバイスがオフライン
						return;
					case BAD:
						onConnectionFinished(connectionType, RESPONSE_CODE_BAD_CONNECTION, "unable to establish network connection", connectionIndex); // 接続できない
						return;
					case FINE:
						onConnectionFinished(connectionType, RESPONSE_CODE_NORMAL_FAILURE, "unknown error", connectionIndex);
						break;
					default:
						break;
				}
			}

			@Override
			public void onTimeOut(final int connectionIndex, final int connectionType)
			{
				if(BsLog.isEnable()) BsLog.logi("info", "checkConnectionState time out");
				onConnectionFinished(connectionType, RESPONSE_CODE_TIME_OUT, "connection timed out", connectionIndex);
			}

			@Override
			public void onNotModified(final int connectionIndex, final int connectionType)
			{
				if(BsLog.isEnable()) BsLog.logi("info", "onNotModified connectionType = " + connectionType);
				// Not modified is reported with code 3 and an empty payload, and no validator is
				// saved.
				onConnectionFinished(connectionType, RESPONSE_CODE_NOT_MODIFIED, "", connectionIndex);
			}
			@Override
			public boolean onDoInBackground(int connectionIndex, String url, int connectionType, byte[] data, int rangeStart, int rangeEnd, int length)
			{
				// data must not be null. Its full length is passed as the chunk size, alongside
				// the range and the resource's full length.
				return PlatformWrapper.saveResource(url, connectionType, data, data.length, rangeStart, rangeEnd, length, connectionIndex);
			}

			@Override
			public void onDoInBackgroundFailed(int connectionIndex, int connectionType)
			{
				if(BsLog.isEnable()) BsLog.logi("info", "onDoInBackgroundFailed connectionType = " + connectionType);
				// A failed save is reported with -700 and its own message.
				onConnectionFinished(connectionType, RESPONSE_CODE_SAVE_RESOURCE_FAILED, "failed to save resource", connectionIndex);
			}
		});
	}

	public synchronized void sendBilling(final String url, final String jsonData, final int connectionType)
	{
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::sendData url=" + url + " jsonData=" + jsonData + " connectionType=" + connectionType);
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::sendData head=" + header);

		final int connectionIndex = 0;
		switch(checkNetworkConnection())
		{
			case OFFLINE:
				BillingManager.get().onBillingConnectionFinished(RESPONSE_CODE_DEVICE_OFFLINE, false, 0); // デバイスがオフライン
				return;
			case BAD:
				BillingManager.get().onBillingConnectionFinished(RESPONSE_CODE_BAD_CONNECTION, false, 0); // 接続できない
				return;
			default:
				break;
		}

		JSONObject json = new JSONObject();
		try
		{
			json.put("head", header);
			if(jsonData.equals("")) json.put("body", new JSONObject()); // jsonDataがemptyなら空body.
			else json.put("body", new JSONObject(jsonData)); // ある場合はそのjsonObjectを.

			asyncHttpConnection[connectionIndex].execute(connectionIndex, url, json.toString(), connectionType, null, 0, -1, -1, HttpConnection.ConnectionProtocol.POST, new ConnectionListener()
			{
				@Override
				public void onSucceeded(final int connectionIndex, final int connectionType, final JSONObject receivedData)
				{
					// Defaults passed on when the reply is not a success: not succeeded, package
					// 0, and the server's ret.
					boolean isSucceeded = false;
					int packageId = 0;
					int retValue = 0;
					try
					{
						retValue = receivedData.getInt("ret");
						if(BsLog.isEnable()) BsLog.logi("info", "sendBilling CONNECTION SUCCEEDED ret = " + retValue);

						// Only ret 1 reads data; any other ret is passed through unchanged.
						if (retValue == RESPONSE_CODE_SUCCESS) {
							if (BsLog.isEnable())
								BsLog.logi("info", "retValue=" + retValue + " connectionType=" + connectionType + " receivedData=" + receivedData);

							JSONObject dataObject = receivedData.getJSONObject("data");
							// A user_resource reply grants one consumed item and leaves
							// isSucceeded false. Ids arrive 1-based, so resource_id 3 lands at
							// index 2.
							if (dataObject.has("user_resource")) {
								JSONObject userResourceObj = dataObject.getJSONObject("user_resource");
								int resourceId = userResourceObj.getInt("resource_id") - 1;
								int resourceVal = userResourceObj.getInt("resource_value");
								rootView.AddConsumedItem(resourceId, resourceVal);
							}else {
								// Otherwise the purchase counts as succeeded. dia_num is added at
								// consumed index 5, package_id is turned 0-based, and add_items,
								// which must be present, is applied.
								isSucceeded = true;
								if (dataObject.has("dia_num")) {
									rootView.AddConsumedItem(5, dataObject.getInt("dia_num"));
								}
								if (dataObject.has("package_id")) {
									packageId = dataObject.getInt("package_id") - 1;
								}
								JSONArray items = dataObject.getJSONArray("add_items");
								for(int idx = 0; idx < items.length(); idx++) {
									JSONObject itemsObject = items.getJSONObject(idx);
									final int itemKind = itemsObject.getInt("item_kind");
									final int itemId = itemsObject.getInt("item_type") - 1;
									final int itemValue = itemsObject.getInt("value");
									// item_kind 0 goes to manufacture items, and any other kind
									// goes to consumed items, except index 5, the slot dia_num
									// fills. For example, item_type 6 gives index 5 and is
									// skipped, while item_type 2 gives index 1 and is added.
									if (itemKind == 0) {
										rootView.AddManifactureItem(itemId, itemValue);
									} else {
										if (itemId != 5) {
											rootView.AddConsumedItem(itemId, itemValue);
										}
									}
								}
							}
						}

						if (BsLog.isEnable())
							BsLog.logi("info", "retValue=" + retValue + " connectionType=" + connectionType + " receivedData=" + receivedData);

					} catch (final JSONException e)
					{
						if (BsLog.isEnable()) BsLog.loge("error", "ConnectionManager::checkBillingConnectionState failed to create json body", e);
						e.printStackTrace();
						// Any missing key or wrong type turns the result into -1.
						retValue = BILLING_CONNECTION_FAILED;
					}
					BillingManager.get().onBillingConnectionFinished(retValue, isSucceeded, packageId);
				}

				// ネイティブ側面のリソース保存のみに使う.
				@Override
				public void onRequestResourceSucceeded(int connectionIndex, String url, int connectionType,	byte[] receivedData, String etag, long lastModified)
				{
					throw new UnsupportedOperationException();
				}

				@Override
				public void onFailed(final int connectionIndex, final int connectionType)
				{
					if(BsLog.isEnable()) BsLog.logi("info", "checkBillingConnectionState failed connectionType = " + connectionType);
					// Failure and time-out both report -1 with no package.
					BillingManager.get().onBillingConnectionFinished(BILLING_CONNECTION_FAILED, false, 0); // 接続できない
				}

				@Override
				public void onTimeOut(final int connectionIndex, final int connectionType)
				{
					if(BsLog.isEnable()) BsLog.logi("info", "checkConnectionState time out");
					BillingManager.get().onBillingConnectionFinished(BILLING_CONNECTION_FAILED, false, 0); // 接続できない
				}

				@Override
				public void onNotModified(int connectionIndex, int connectionType)
				{
					throw new UnsupportedOperationException();
				}

				@Override
				public boolean onDoInBackground(int connectionIndex, String url, int connectionType, byte[] receivedData, int rangeStart, int rangeEnd, int length)
				{
					throw new UnsupportedOperationException();
				}

				@Override
				public void onDoInBackgroundFailed(int connectionIndex, int connectionType)
				{
					throw new UnsupportedOperationException();
				}
			});
		}catch(final JSONException e)
		{
			if(BsLog.isEnable()) BsLog.loge("error", "ConnectionManager::sendData failed to create json body", e);
		}

	}

	public void createHeader(final boolean isAccountReady, final boolean mountImage)
	{
		final TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		try
		{
			this.header = new JSONObject();
			header.put("uuid", rootView.getUuid());
            header.put("user_id", PlatformWrapper.getUserID());
            header.put("app_type", 20);
            header.put("version_code", MainActivity.getVersionCode(context));
            header.put("token", rootView.getToken());

            if(mountImage) header.put("debug_mount", 1);
            // alwaysDropTable is read here, so a change made by setAlwaysDropTable shows in the
            // header only after the next createHeader.
            if(alwaysDropTable) header.put("debug_master", 1);

			if(isAccountReady)
			{
                header.put("account_code", PlatformWrapper.getAccountCode());
				String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				header.put("android_id", androidID);
				header.put("carrier_name", getTelecomsCarrier(context).getName());
				header.put("model_name", Build.DEVICE);

				// 権限がない場合は空文字を送る
				try
				{
					// IMSI and IMEI are encrypted with StringEncriptor before they are sent. A
					// SecurityException, thrown without the phone permission, sends an empty
					// string, and a null value leaves the key out.
					String imsi = telephonyManager.getSubscriberId();
					if( imsi != null )
					{
						imsi = StringEncriptor.encript(imsi);

						header.put("imsi", imsi);
					}
				}
				catch ( SecurityException e )
				{
					header.put("imsi", "");
				}
				try
				{
					String imei = telephonyManager.getDeviceId();
					if( imei != null )
					{
						imei = StringEncriptor.encript(imei);

						header.put("imei", imei);
					}
				}
				catch ( SecurityException e )
				{
					header.put("imei", "");
				}
                // The same FCM registration id fills both keys.
                header.put("device_token", FCMManager.getRegistrationID());
                header.put("fcm_token", FCMManager.getRegistrationID());
                header.put("os_version", Build.VERSION.RELEASE);
                header.put("app_version", MainActivity.getVersionName(context));
				header.put("smartpass_avail", rootView.isSmartPassAvailable());
				header.put("apppass_avail", rootView.isAppPassAvailable());
				header.put("memory_mb", rootView.getMemorySize());
			}
		} catch (final JSONException e)
		{
			if(BsLog.isEnable()) BsLog.loge("error", "ConnectionManager::createHeader failed to create json header", e);
			e.printStackTrace();
		}
	
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::createHeader header = " + this.header.toString());
	}

	public void changeToken()
	{
		if(this.header != null)
		{
			try
			{
				// Edits the token in place, so later requests carry it without rebuilding the rest
				// of the header.
				this.header.put("token", rootView.getToken());
			} catch (final JSONException e)
			{
				if(BsLog.isEnable()) BsLog.loge("error", "ConnectionManager::changeToken failed to setToken", e);
			}
		}
	}
	
	static boolean IS_FIRST = true;
	public void setAlwaysDropTable(boolean alwaysDropTable)
	{
		// Takes effect at once for tables parsed in sendData; the header's debug flag follows only
		// on the next createHeader.
		this.alwaysDropTable = alwaysDropTable;
	}

	private byte[] base64Decode(String strBase64)
	{
		// Returns null for input that Base64 cannot decode, and checkgzipAnalysis then skips that
		// table.
		try {
			return Base64.decode(strBase64);
		} catch (Base64DecoderException e) {
			if(BsLog.isEnable()) BsLog.loge("error", "base64Decode Base64DecoderException error=" + e);
			return null;
		}
	}

	private String getGZipCrc(byte[] byteArray)
	{
		// Takes the 8 characters that sit 16 to 8 from the end. With two hex characters per byte,
		// these are the four-byte CRC-32 field of the gzip trailer, which is followed by the
		// four-byte length, in stored byte order. For example, a 30-byte array gives 60
		// characters, and substring(44, 52) covers bytes 22 to 25. The array needs at least 8
		// bytes.
		String strHex = StringConvert.byteToHex(byteArray);
		return strHex.substring((strHex.length() - 16),(strHex.length() - 8));
	}

	private String byteArrayToString(byte[] ByteArray)
	{
		// Gunzips the whole array into memory in 1024-byte reads and returns it as text in the
		// platform default charset. Any stream error returns null, and the caller then skips the
		// table.
		GZIPInputStream in = null;
		try
		{
			in = new GZIPInputStream(new BufferedInputStream(new ByteArrayInputStream(ByteArray)));
		}
		catch (IOException e)
		{
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		int read=0 ;
		byte[] buffer = new byte[1024];
		while(true)
		{
			try
			{
				if((read = in.read(buffer)) == -1) break;
			}
			catch (IOException e)
			{
				try { in.close(); } catch (IOException ignored) { }
				return null;
			}

			out.write(buffer, 0, read);
		}

		try
		{
			in.close();
		}
		catch (IOException e)
		{
			return null;
		}

		return out.toString();
	}

	private void checkgzipAnalysis(final int connectionType, final int ret, final JSONObject jsonRecv, final int connectionIndex)
	{
		// On a new thread, walks the gzip object, a map from table name to {crc, data}. It keeps
		// the entries whose Base64 data decodes, whose trailer CRC matches crc and that gunzip,
		// then stores them all at once with dropping enabled. CRCs are recorded through updateCRC
		// only when parseTableJSON returns true.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					JSONObject table_json = new JSONObject();
					JSONArray crc_list_json = new JSONArray();
					JSONObject jsonGzip = jsonRecv.getJSONObject("gzip");

					Iterator<String> iterator = jsonGzip.keys();
					while( iterator.hasNext() )
					{
						String strName = iterator.next();
						String crc = jsonGzip.getJSONObject(strName).getString("crc");
						byte[] byteArray = base64Decode(jsonGzip.getJSONObject(strName).getString("data"));
						// A bad entry is skipped, and the remaining tables are still processed.
						if(byteArray == null) continue;

						if (crc.equals(getGZipCrc(byteArray)))
						{
							String jsonData = byteArrayToString(byteArray);
							if(jsonData == null) continue;

							JSONObject nameJson = new JSONObject();
							nameJson.put("tablename", strName);
							nameJson.put("crc", crc);
							crc_list_json.put(nameJson);
							table_json.put(strName, new JSONArray(jsonData));
						}
					}

					// With no valid entry, nothing is parsed and no CRC is recorded.
					if(table_json.length() > 0)
					{
						double stime, etime;
						stime = System.currentTimeMillis();
						boolean bTransaction = PlatformWrapper.parseTableJSON(table_json.toString(), true);
						etime = System.currentTimeMillis();
						if(BsLog.isEnable()) BsLog.logw("info", "DatabaseHelper::doInBackground elapsedTime=" + (etime - stime));

						if(bTransaction) PlatformWrapper.updateCRC(crc_list_json.toString());
					}
				}
				catch (JSONException e)
				{
					if(BsLog.isEnable()) BsLog.loge("error", "checkgzipAnalysis() : JSONException error = " + e);
				}

				// Runs after the loop and also after a JSONException, so the caller is notified
				// either way, with the reply's other fields.
				UpdateTask.AddTask(new Runnable()
				{
					@Override
					public void run()
					{
						onConnectProcessFinish(connectionType, ret, jsonRecv, connectionIndex);
					}
				});
			}
		}).start();
	}

	private void onConnectionFinished(final int connectionType, final int ret, final Object object, final int connectionIndex)
	{
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::onConnectionFinished connectionType=" + connectionType + " ret=" + ret);
		// JSON objects with gzip go through the background unpack first, and other JSON objects go
		// straight to onConnectProcessFinish. Any other payload, such as a status message string,
		// reaches RootView as its toString.
		if(object instanceof JSONObject)
		{
			JSONObject json = (JSONObject)object;
			if(json.has("gzip"))
			{
				if(BsLog.isEnable()) BsLog.logi("info", "gzip data exists");
				checkgzipAnalysis(connectionType, ret, json, connectionIndex);
			}
			else
			{
				onConnectProcessFinish(connectionType, ret, object, connectionIndex);
			}
		}
		else
		{
			rootView.onConnectionFinished(connectionType, ret, object.toString(), connectionIndex);
		}
	}

	private void onConnectProcessFinish(final int connectionType, final int ret, final Object object, final int connectionIndex)
	{
		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::onConnectProcessFinish connectionType=" + connectionType + " ret=" + ret);

		// Copies every key except table and gzip into a new object, so stored table data is not
		// passed on to RootView. object must be a JSONObject, which both callers ensure.
		JSONObject json = new JSONObject();
		JSONObject data = (JSONObject)object;
		try
		{
			Iterator<String> iterator = data.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();

				// table と gzip は除外する
				if (!(key.equals("table") || key.equals("gzip")))
				{
					json.put(key, data.get(key));
				}
			}
		} catch (JSONException e)
		{
			if(BsLog.isEnable()) BsLog.loge("error", "ConnectionManager::onConnectProcessFinish", e);
		}

		if(BsLog.isEnable()) BsLog.logi("info", "ConnectionManager::onConnectProcessFinish receivedData=" + json.toString());
		rootView.onConnectionFinished(connectionType, ret, json.toString(), connectionIndex);
	}

	/*
	 * ネットワークオペレータ名からキャリアを判別して返す.
	 */
	public TelecomsCarriers getTelecomsCarrier(final Context context)
	{
		// The operator name is upper-cased with Locale.ENGLISH, so matching ignores case and the
		// device locale. The first substring found wins, and no match or no TelephonyManager gives
		// UNKNOWN.
		if(context == null) return TelecomsCarriers.UNKNOWN;
		
		final TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if(telManager != null)
		{
			final String carrierName = telManager.getNetworkOperatorName().toUpperCase(Locale.ENGLISH);  // 大文字に統一
			if(carrierName.contains("KDDI"))
			{
				return TelecomsCarriers.KDDI;
			}
			else if(carrierName.contains("DOCOMO")) 
			{
				return TelecomsCarriers.DOCOMO;
			}
			else if(carrierName.contains("SOFTBANK"))
			{
				return TelecomsCarriers.SOFTBANK;
			}
		}
		return TelecomsCarriers.UNKNOWN;
	}
}
