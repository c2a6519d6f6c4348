/*
 * Keeps the last GCM payload intent and its gcm_id, type and user_id strings in one process-wide
 * instance. GCMManager fills it through setLastGcmIntent when a message arrives, and other code
 * reads the values later. Any missing extra falls back to "0", and clear resets all four fields.
 */
package com.veldevo.undeadfactory.gcm;

import android.content.Intent;

/**
 * GCMパラメータ
 * 
 */
public class GCMParameters {
	/**
	 * GCMタイプ
	 *
	 */
	public enum GCMType {
		NONE("0"), STARTWEBVIEW("1"), MAIL("2");
		private String index;
		GCMType(String index) {
			this.index = index;
		}
	}

	/**
	 * GCMタイプのインデックス
	 *
	 */
	public enum GCMIndex {
		NONE, INFORMATION, ATTACK,
	}

	/** object */
	private static GCMParameters self = new GCMParameters();
	/** GCMから受け取ったIntent */
	private Intent lastIntent = null;
	/** GCMから受け取ったGCMID */
	private String gcmId = "0";
	/** GCMから受け取ったGCMType */
	private String gcmType = "0";
	/** GCMから受け取ったUserID */
	private String userId = "0";
	/** メールからのパラメータチェックをスキップ */
	private boolean skipMailNotify = false;

	public static GCMParameters get() {
		return self;
	}

	/** GCMIDを取得 */
	public String getGcmId() {
		return gcmId;
	}

	/** GCMTypeを取得 */
	public String getGcmType() {
		return gcmType;
	}

	/** UserIDを取得 */
	public long getUserId() {
		// Parses the stored string as a long, so the "0" default yields 0; a non-numeric user_id
		// makes this throw NumberFormatException.
		return Long.parseLong(userId);
	}

	/** 前回のIntentを取得 */
	public Intent getLastIntent() {
		return lastIntent;
	}

	/** 前回のIntentを設定 */
	public void setLastGcmIntent(Intent intent) {
		// A null intent is treated the same as clear(): every field returns to its default.
		if (intent == null) {
			clear();
		} else {
			this.lastIntent = intent;

			gcmId = intent.getStringExtra("gcm_id");
            if (gcmId == null) {
                gcmId = "0";
            }
            gcmType = intent.getStringExtra("type");
            if (gcmType == null) {
                gcmType = "0";
            }
            userId = intent.getStringExtra("user_id");
            if (userId == null) {
                userId = "0";
            }
		}
	}

	/** 全てのパラメータをクリア */
	public void clear() {
		lastIntent = null;
		gcmId = "0";
		gcmType = "0";
		userId = "0";
	}
}
