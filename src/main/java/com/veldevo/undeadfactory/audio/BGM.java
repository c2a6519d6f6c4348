/*
 * Plays one background track through a MediaPlayer, with an optional start delay, fade-in and
 * fade-out. play and stop first end any fade still running. They then either start or end the
 * track at once, or hand off to a BGMStartTimer or BGMVolumeTimer run on its own thread; those
 * timers call back into start and setCurrentVolume. Volume changes and release are posted to the
 * main handler, where the player's volume is set to the track volume times the global BGM volume
 * from SoundManager. prepareFlg tracks whether the player must be prepared again after a stop.
 */
package com.veldevo.undeadfactory.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.veldevo.undeadfactory.BsLog;
import com.veldevo.undeadfactory.MainActivity;

public class BGM implements Sound {

	/**
	 * Shared by all instances; each constructor overwrites it with its own argument.
	 */
	protected static Context context = null;

	/** 音量フェードインタイマー情報 */
	private BGMVolumeTimer volumeFadeInTimer = null;
	private BGMVolumeTimer volumeFadeOutTimer = null;
	/** BGM再生開始タイマー情報 */
	private BGMStartTimer startTimer = null;

	/**
	 * Null when creation failed or after release; public methods check it before use.
	 */
	private MediaPlayer mediaPlayer;

	//　かならず一度prepare()を行っているか　再生可能状態の処理用
	private boolean prepareFlg = false;

	// 音源タイプ
	private int type;

	// リソースロケーション
	private final String resPath;

	// フェードイン時間
	private int fadeInTime;
	// フェードアウト時間
	private int fadeOutTime;
	// 再生開始までのオフセット
	private int startTimeOffset;
	// 初期状態の音量
	private float initialVolume;
	// 現在の音量
	private float currentVolume;
	// ループを行うか
	private boolean loop;

	/**
	 * MediaPlayer.create returns an already prepared player, which is why prepareFlg starts true.
	 * It returns null on failure, which turns later calls into no-ops.
	 */
	public BGM(Context context, int resId,
			String resPath, int type, int fadeInTime,
			int fadeOutTime, int startTimeOffset, float initialVolume, boolean loop) {
		BGM.context = context;
		this.type = type;
		this.resPath = resPath;
		this.fadeInTime = fadeInTime;
		this.fadeOutTime = fadeOutTime;
		this.startTimeOffset = startTimeOffset;
		this.initialVolume = initialVolume;
		this.currentVolume = initialVolume;
		this.loop =loop;
		try {
			mediaPlayer = MediaPlayer.create(context, resId);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer = null;
		}

		prepareFlg = true;
	}

	/**
	 * Same as the resource-id constructor, but builds the player from resPath parsed as a Uri.
	 */
	public BGM(Context context, final String resPath,
			int type, int fadeInTime, int fadeOutTime, int startTimeOffset,
			float initialVolume , boolean loop) {
		BGM.context = context;
		this.type = type;
		this.resPath = resPath;
		this.fadeInTime = fadeInTime;
		this.fadeOutTime = fadeOutTime;
		this.startTimeOffset = startTimeOffset;
		this.initialVolume = initialVolume;
		this.currentVolume = initialVolume;
		this.loop =loop;
		try {
			mediaPlayer = MediaPlayer.create(context, Uri.parse(resPath));
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaPlayer = null;
		}

		prepareFlg = true;
	}
	
	/**
	 * BGM再生
	 */
	public void play() {
		if (mediaPlayer == null) return;

		// A fade-in cut short is finished at volume 0 and the track is rewound, so the restart
		// below begins from silence and from the top.
		if (volumeFadeInTimer != null) {
			if (volumeFadeInTimer.getStatus() == BGMVolumeTimer.STATUS_CHANGE) {
				if (BsLog.isEnable()) {
					BsLog.logw(this.getClass().getSimpleName(), "BGM::play FadeInTimer is running resPath=" + resPath);
				}
				// 強制的にフェードインを終了
				volumeFadeInTimer.setFinalVolume(0.0f);
				volumeFadeInTimer.finish();
				volumeFadeInTimer = null;
				if (prepareFlg) {
					mediaPlayer.seekTo(0);
				}
			}
		}
		// A running fade-out is ended at its target. Because volumeFadeOutTimer no longer points
		// to it, its thread will not call end() afterwards.
		if (volumeFadeOutTimer != null) {
			if (volumeFadeOutTimer.getStatus() == BGMVolumeTimer.STATUS_CHANGE) {
				if (BsLog.isEnable()) {
					BsLog.logw(this.getClass().getSimpleName(), "BGM::play FadeOutTimer is running resPath=" + resPath);
				}
				// フェードアウトを終了
				volumeFadeOutTimer.finish();
				volumeFadeOutTimer = null;
				if (prepareFlg) {
					mediaPlayer.seekTo(0);
				}
			}
		}

		// A positive offset delays start() by that many milliseconds on a timer thread.
		if (startTimeOffset > 0) {
			startAfterOffset();
		} else {
			start();
		}
	}
	
	/**
	 * BGM停止、又は一時停止
	 * @param withFadeOut	フェードアウトあり停止かどうか
	 */
	public void stop(boolean withFadeOut) {
		if (mediaPlayer == null) {
			if (BsLog.isEnable()) {
				BsLog.loge("error", "BGM::stop mediaPlayer is null");
			}
			return;
		}
		// Same cancellation as in play, but without rewinding.
		if (volumeFadeInTimer != null) {
			if (volumeFadeInTimer.getStatus() == BGMVolumeTimer.STATUS_CHANGE) {
				if (BsLog.isEnable()) {
					BsLog.logw(this.getClass().getSimpleName(), "BGM::play FadeInTimer is running resPath=" + resPath);
				}
				// 強制的にフェードインを終了
				volumeFadeInTimer.setFinalVolume(0.0f);
				volumeFadeInTimer.finish();
				volumeFadeInTimer = null;
			}
		}
		if (volumeFadeOutTimer != null) {
			if (volumeFadeOutTimer.getStatus() == BGMVolumeTimer.STATUS_CHANGE) {
				if (BsLog.isEnable()) {
					BsLog.logw(this.getClass().getSimpleName(), "BGM::play FadeOutTimer is running resPath=" + resPath);
				}
				// フェードアウトを終了
				volumeFadeOutTimer.finish();
				volumeFadeOutTimer = null;
			}
		}
		// Fades out only when asked to and when a fade-out time is set; otherwise the track ends
		// at once.
		if (fadeOutTime > 0 && withFadeOut) {
			endWithFadeOut();
		} else {
			end();
		}
	}
	
	/**
	 * 音量をセット
	 * @param volume	音量
	 */
	public void setCurrentVolume(float volume) {
		if (mediaPlayer == null) {
			if (BsLog.isEnable()) {
				BsLog.loge("error", "BGM::setCurrentVolume mediaPlayer is null volume=" + volume);
			}
			return;
		}

		this.currentVolume = volume;
		updateVolume();
	}
	
	/**
	 * 現在の音量を取得
	 * @return	現在の音量
	 */
	public float getCurrentVolume() {
		return currentVolume;
	}
	
	/**
	 * 音量更新
	 */
	public void updateVolume() {
		if (mediaPlayer == null) {
			return;
		}
		// Posted to the handler because fade timers call this from their own threads. The volume
		// is read when the post runs, so the latest value wins; a release posted before it leaves
		// nothing to set.
		MainActivity.getHandler().post(
				new Runnable() {
					public void run() {
						if (mediaPlayer == null) {
							return;
						}
						// Example: a track volume of 0.5 with a BGM setting of 0.8 gives 0.4 on
						// both channels.
						float currentVolume = BGM.this.currentVolume * SoundManager.get().getBGMVolume();
						mediaPlayer.setVolume(currentVolume, currentVolume);
					}
				});
	}
	
	/**
	 * 再生中か
	 * @return	再生中かどうか
	 */
	public boolean isPlaying() {
		if (mediaPlayer == null) {
			if (BsLog.isEnable()) {
				BsLog.loge("error", "BGM::isPlaying mediaPlayer is null ");
			}
			return false;
		}
		return mediaPlayer.isPlaying();
	}
	
	/**
	 * リソース開放
	 */
	public void release() {
		if (mediaPlayer == null) {
			return;
		}
		// Released on the handler after any volume post already queued, and the field is nulled so
		// that later posts do nothing.
		MainActivity.getHandler().post(
				new Runnable() {
					public void run() {
						if (mediaPlayer == null) {
							return;
						}
						try {
							mediaPlayer.release();
							mediaPlayer = null;
						} catch (Exception e) {
							// do nothing
						}
					}
				});
	}
	
	public void start() {
		try {
			if (mediaPlayer == null) {
				return;
			}
			
			mediaPlayer.setLooping(loop);
			// A stopped MediaPlayer must be prepared again before start; a prepared or paused one
			// is only rewound.
			if (prepareFlg == false) {
				mediaPlayer.prepare();
				prepareFlg = true;
			} else {
				mediaPlayer.seekTo(0);
			}
			mediaPlayer.start();
			if (fadeInTime == 0) {
				// フェードイン無しの場合、初期ボリュームを入れておく
				currentVolume = initialVolume;
				updateVolume();
				return;
			}
			// With a fade-in, the track starts silent and ramps up to initialVolume.
			startWithFadeIn();

		} catch (Exception e) {
			if (BsLog.isEnable()) {
				BsLog.loge("error", "BGM::start ", e);
			}
		}
	}

	public void end() {
		if (mediaPlayer == null) return;

		if (BsLog.isEnable()) {
			BsLog.logi("info", "BGM::end resPath=" + resPath);
		}
		// タイプ4は停止ではなく一時停止とする
		if (type == 4) {
            if (BsLog.isEnable()) {
                BsLog.loge("error","BGM::end mediaPlayer pause()");
            }
			// Pausing keeps the player prepared, so prepareFlg stays true and the next start
			// rewinds instead of preparing.
			mediaPlayer.pause();
		} else {
			try {
				// Only a playing player is stopped; a stopped or paused one is left as it is.
				if (mediaPlayer.isPlaying()) {
					if (prepareFlg) {
							mediaPlayer.seekTo(0);
					}
					if (BsLog.isEnable()) {
                        BsLog.loge("error","BGM::end mediaPlayer stop()");
                    }
					mediaPlayer.stop();
					// Marks that start() must call prepare() before playing again.
					prepareFlg = false;
				}
			} catch (Exception e) {
				if (BsLog.isEnable()) {
					BsLog.loge("error", "BGM::end", e);
				}
			}
		}
	}
	
	private void startAfterOffset() {
		if (BsLog.isEnable()) {
			BsLog.logi("info", "BGM::startAfterOffset resPath=" + resPath);
		}
		// Ends an earlier pending start so that two timers cannot both call start().
		if (startTimer != null) {
			startTimer.finish();
			startTimer = null;
		}
		startTimer = new BGMStartTimer(startTimeOffset, this);
		new Thread(startTimer).start();
	}

	private void startWithFadeIn() {
		if (BsLog.isEnable()) {
			BsLog.logi("info", "BGM::startWithFadeIn resPath=" + resPath);
		}
		// The timer reads the current volume as its starting point, so it is zeroed first.
		currentVolume = 0;
		volumeFadeInTimer = new BGMVolumeTimer(initialVolume, fadeInTime, this);
		new Thread(volumeFadeInTimer).start();
	}

	private void endWithFadeOut() {
		if (BsLog.isEnable()) {
			BsLog.logi("info", "BGM::endWithFadeOut resPath=" + resPath);
		}
		// The timer ramps from the current volume to 0 over fadeOutTime milliseconds.
		final BGMVolumeTimer fadeOut = volumeFadeOutTimer = new BGMVolumeTimer(0, fadeOutTime, this);
		new Thread(new Runnable() {
			public void run() {
				fadeOut.run();
				// A fade-out that ran to its end (play or stop did not take it over) ends the BGM.
				if (volumeFadeOutTimer == fadeOut) {
					end();
				}
			}
		}).start();
	}

	@Override
	public String getResPath() {
		return resPath;
	}
}
