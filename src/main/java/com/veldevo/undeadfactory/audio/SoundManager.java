/*
 * Keeps one process-wide instance, which init creates and get returns. It holds BGM and SE objects
 * keyed by sequential IDs, the BGM on each numbered track, and global settings. get returns null
 * until init has run, and the constructor creates the shared SoundPool through SE.initialize.
 * Callers register sounds to obtain IDs and then play by ID. bgmTrack holds the current tracks and
 * lastBgmTrack remembers them for resumeLastBGM. SE streams read the SE volume when they start or
 * update, while BGM volume changes are pushed to every registered BGM.
 */
package com.veldevo.undeadfactory.audio;

import android.content.Context;

import com.veldevo.undeadfactory.BsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * BSAndroid用SING った音楽を管理するクラス
 */

/*
 *　public系の関数は勝手にスレッドを生成しません。
 *　サウンド関連の非同期処理は外部で実装してください。
 */
public class SoundManager
{
	public static final int PLAYTYPE_BGM = 0;
	public static final int PLAYTYPE_SE = 1;
	public static final int PLAYTYPE_UNKNOWN = -1;

	/**
	 * Highest track number playBGM accepts; resumeLastBGM walks tracks 1 to this value.
	 */
	public final int MAX_BGM_TRACK = 4;		//!< BSAではBGM同時トラックを4までにしている。
	//コーデック判定用(mmfは適当に命名)
	public static final int TYPE_NONE = 0;
	public static final int TYPE_MLD = 1;
	public static final int TYPE_MMF = 2;
	public static final int TYPE_SPF = 3;
	public static final int TYPE_MID = 4;
	public static final int TYPE_WAV = 5;
	public static final int TYPE_MP3 = 6;
	public static final int TYPE_OGG = 7;

	/**
	 * Set once by init and returned by get.
	 */
	private static SoundManager self;

	private Context				context;
	/**
	 * Keys come from the map size at registration, and nothing removes entries, so IDs run 0, 1, 2
	 * in order.
	 */
	private final Map< Integer, BGM >	bgmMap;
	private final Map< Integer, SE  >	seMap;
	/**
	 * Unlike bgmTrack, its entries remain after stopBGM with isResume true, so resumeLastBGM can
	 * restart them.
	 */
	private Map< Integer, BGM > lastBgmTrack;	//!< Pauseする時、ResumeするときのBGM対応表
	public Map< Integer, BGM > bgmTrack;			//!< 現在再生中のBGM対応表

	//! SEが再生可能ならtrue、disableならfalse
	private boolean playSE;
	private boolean playBGM;

	//! BGMとSEの音量
	private float bgmVolume;
	/**
	 * Multiplied into each SE stream's volume when it starts or updates.
	 */
	private float seVolume;


	static public void init(Context con, int maxStreams)
	{
		// A second call only logs, and its context and maxStreams are ignored.
		if (self==null) self = new SoundManager(con, maxStreams);
		else if ( BsLog.isEnable() ) BsLog.loge("error", "SoundManager::init alreadyInitialized");
	}
	static public SoundManager get() { return self; }
	private SoundManager(Context con, int maxStreams)
	{
		this.context = con;
		this.bgmMap = new HashMap<>();
		this.seMap = new HashMap<>();
		this.lastBgmTrack = new HashMap<>();
		this.bgmTrack = new HashMap<>();

		this.playSE = true;
		this.playBGM = true;

		this.seVolume = 1.0f;
		this.bgmVolume = 1.0f;
		// Creates the SoundPool shared by all SE objects, so SE registration works only after
		// init.
		SE.initialize(maxStreams);
	}

	/**
	 * アセットフォルダーからBGMを登録
	 *
	 * @return BGMID
	 */
	public int registerBGM(String resPath, int type, int fadeInTime, int fadeOutTime, int startTimeOffset, float initialVolume, boolean loop) {
		// For example, with BGM IDs 0 and 1 registered, the next one gets 2.
		int nextKey = bgmMap.size();
		bgmMap.put(nextKey, new BGM(context, resPath, type, fadeInTime, fadeOutTime, startTimeOffset, initialVolume, loop));
		return nextKey;
	}

	/**
	 * リソースからBGMを登録
	 *
	 * @return BGMID
	 */
	public int registerBGM(String resPath, int resId, int type, int fadeInTime, int fadeOutTime, int startTimeOffset, float initialVolume, boolean loop) {
		int nextKey = bgmMap.size();
		bgmMap.put(nextKey, new BGM(context, resId, resPath, type, fadeInTime, fadeOutTime, startTimeOffset, initialVolume, loop));
		return nextKey;
	}

	// SEを登録

	/**
	 * アセットフォルダーからSEを登録
	 *
	 * @return SEID
	 */
	public int registerSE(String resPath, int type, int fadeInTime, int fadeOutTime, int startTimeOffset, float initialVolume, boolean loop)
	{
		//登録されていないエリアのサウンドが再生されようとした場合、空で登録されてしまっている。
		if("".equals(resPath)){
			// -1 is never a map key, so playSE with it logs "not found" and plays nothing.
			return -1;
		}
		return registerSE(new SE(resPath, type, fadeInTime, fadeOutTime, startTimeOffset, initialVolume, loop));
	}

	private int registerSE(SE se) {
		// The size read and the insert happen under one lock; playSE reads under the same lock.
		synchronized (seMap) {
			int nextKey = seMap.size();
			seMap.put(seMap.size(), se);
			if (BsLog.isEnable()) BsLog.logi( getClass().getSimpleName(), getClass().getSimpleName() + " nextKey = " + nextKey + ", seMap size = " + seMap.size() );
			return nextKey;
		}
	}

	/**
	 * リソースからSEを登録
	 *
	 * @return SEID
	 */
	public int registerSE(String resPath, int resId, int type, int fadeInTime, int fadeOutTime, int startTimeOffset, float initialVolume, boolean loop) {
		return registerSE(new SE(context, resPath, resId, type, fadeInTime, fadeOutTime, startTimeOffset, initialVolume, loop));
	}

	//! BGMを再生
	public void playBGM(int bgmID, int track) {
		if (BsLog.isEnable()) BsLog.logi( "info", "BsSoundManager::playBGM" );
		// 最大同時トラック数を超えてないかチェック
		if (track > MAX_BGM_TRACK ) {
			//!< エラー 再生出来ません
			if (BsLog.isEnable()) BsLog.loge( "error", "SoundManager::playBGM out of Max Track (max:" + MAX_BGM_TRACK + ") =" + track );
			// Only tracks above MAX_BGM_TRACK are rejected here: track 4 is accepted and track 5
			// returns.
			return;
		}

		//!<対応IDから
		BGM bgm = bgmMap.get(bgmID);

		if (bgm == null)
		{
			//!< エラー 該当のBGMがありません
			if (BsLog.isEnable()) BsLog.loge( "error", "SoundManager::playBGM bgm not found id=" + bgmID );
			return;
		}

		// Started before being recorded; a BGM already on this track is replaced in both tables
		// without being stopped by this method.
		bgm.play();
		if (BsLog.isEnable()) BsLog.logi( "info", "BsSoundManager::playBGM play BGM" );

		//!<トラック対応表に追加登録
		bgmTrack.put(track, bgm);
		if (BsLog.isEnable()) BsLog.logi( "info", "BsSoundManager::playBGM add track" );
		//!<BGM復帰(resumeLast)用の対応表に変更
		lastBgmTrack.put(track, bgm);
		if (BsLog.isEnable()) BsLog.logi( "info", "BsSoundManager::playBGM add last BGM" );
	}

	//! SEを再生
	public void playSE(int seID, float leftVolume, float rightVolume, float soundRate, int interval) {
		// SE再生設定がoffなら何もしない
		if (!playSE)
		{
			// While SE playback is disabled, the method returns before the lookup, so unknown IDs
			// are not logged.
			return;
		}

		SE se;
		// Same lock as registerSE, held only for the lookup.
		synchronized (seMap) {
			//!<対応IDから
			se = seMap.get(seID);
		}

		if (se == null)
		{
			//!< エラー 該当のSEがありません
			if (BsLog.isEnable()) BsLog.loge( "error", "SoundManager::playSE se not found id=" + seID );
			return;
		}

		// 前回の再生開始からinterval(msec)を超えていれば再生
		long curTime = System.currentTimeMillis();
		// playStartTime changes only when a play happens, so skipped requests do not extend the
		// wait.
		long elapsed = curTime - se.getPlayStartTime();
		// Strictly greater: with interval 100, a request 100 ms after the last play is dropped and
		// one at 101 ms plays.
		if (elapsed > interval) {
			se.play(leftVolume, rightVolume, soundRate);
		}
	}


	/**
	 * BGMを復帰
	 */
	public void resumeLastBGM() {
		// Tracks outside 1 to MAX_BGM_TRACK are never resumed.
		for (int i = 1; i <= MAX_BGM_TRACK; i++) {
			//!< Resumeするトラックがなければ無視しちゃいます。
			if (lastBgmTrack.containsKey(i) == false) {
				continue;
			}

			if (lastBgmTrack == null) {
				// エラー
				if (BsLog.isEnable()) BsLog.loge("error", "BsSoundManager::resumeLastBGM lastBgmTrack is null");
				return;
			}

			if (lastBgmTrack.containsKey(i) && lastBgmTrack.get(i) != null) {
				//!< リストから再取得
				BGM bgm = lastBgmTrack.get(i);
				// The remembered BGM goes back into the current table before it plays, so stopBGM
				// can find it again.
				bgmTrack.put(i, bgm);
				bgmTrack.get(i).play();
			}
		}
	}

	/**
	 * BGMを停止
	 */
	public void stopBGM(int track, boolean isResume, boolean withFadeOut) {
		// A track with no current BGM returns quietly.
		if (!this.bgmTrack.containsKey(track))
		{
			return;
		}
		if (this.bgmTrack.get(track)==null)
		{
			if ( BsLog.isEnable() ) BsLog.loge("error", "BsSoundManager::stopBGM bgm is null");
			return;
		}
		// stop is called only when isPlaying reports true.
		if (this.bgmTrack.get( track ).isPlaying())
		{
			if (BsLog.isEnable()) BsLog.logi( "info", "BsSoundManager::stopBGM" );
			this.bgmTrack.get( track ).stop(withFadeOut);
		}
		// With isResume false the track is forgotten, so resumeLastBGM will not restart it.
		if (isResume==false)
		{
			this.lastBgmTrack.remove(track);
		}
		// リスト削除
		this.bgmTrack.remove(track);
	}

	public final float getBGMVolume()
	{
		return bgmVolume;
	}

	public final float getSEVolume()
	{
		return seVolume;
	}

	public void changeSEVolume(float volume)
	{
		// Only stored here; SE streams read it when they start and in updateVolume.
		seVolume = volume;
	}

	public void changeBGMVolume(float volume)
	{
		bgmVolume = volume;
		// Pushed to every registered BGM, whether or not it is on a track.
		for( Map.Entry<Integer, BGM> me : bgmMap.entrySet() )
			me.getValue().updateVolume();
	}

	public void enableSE()
	{
		playSE = true;
	}

	public void disableSE()
	{
		playSE = false;
	}

	/**
	 * Covers bgmMap only; SE samples are unloaded through SE.release.
	 */
	private void release() {
		for( Map.Entry<Integer, BGM> me : bgmMap.entrySet() )
			me.getValue().release();
	}
}
