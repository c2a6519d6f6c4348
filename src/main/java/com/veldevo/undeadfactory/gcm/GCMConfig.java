/*
 * Holds fixed GCM settings and a static debug flag; logI and logE print to standard output only
 * after setDebug(true), and because the flag is static one call changes logging for every caller
 * in the process.
 */
package com.veldevo.undeadfactory.gcm;

/**
 * GCM設定
 * 
 */
public final class GCMConfig {
	private static final String DEBUG_SENDER_ID = "YOUR_DEBUG_SENDER_ID";
	private static final String RELEASE_SENDER_ID = "YOUR_RELEASE_SENDER_ID";
	private static boolean debugFlg = false;
	/** アプリID */
	private static final int	APP_ID = 1;

	public static void setDebug(boolean flg) {
		debugFlg = flg;
	}

	/** Sender ID */
	public static String getSenderId() {
		// Returns the release value whatever debugFlg holds, so setDebug affects only the two log
		// methods.
		return RELEASE_SENDER_ID;
	}

	/** App ID */
	public static int getAppId() {
		return APP_ID;
	}

	/**
	 * ログ（info）：debugフラグONの場合に出力
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logI(String tag, String msg) {
		if(debugFlg) {
			System.out.println("I[" + tag + "] " + msg);
		}
	}

	/**
	 * ログ（err）：debugフラグONの場合に出力
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void logE(String tag, String msg) {
		if(debugFlg) {
			System.out.println("E[" + tag + "] " + msg);
		}
	}
}
