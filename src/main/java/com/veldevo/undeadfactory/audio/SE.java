/*
 * Plays loaded audio samples through one SoundPool shared by all instances, which initialize()
 * creates and which must exist before any constructor runs. Each instance loads one sample, from a
 * path or a resource ID, and keeps its playback settings. play() records the time and creates a
 * Stream. The Stream starts at once, after startTimeOffset on a BGMStartTimer thread, or with a
 * fade-in on a BGMVolumeTimer thread. A stream's volume is the SoundManager SE volume times its
 * current volume times the channel volume passed to play.
 */
package com.veldevo.undeadfactory.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import com.veldevo.undeadfactory.BsLog;

public class SE {
    /**
     * Null until initialize runs, so constructing an SE earlier throws a NullPointerException at
     * the first soundPool call.
     */
    private static SoundPool soundPool;
    // サウンドの種類
    private int type;
    /**
     * Sample ID returned by SoundPool.load; play and unload refer to the sample through it.
     */
    private int soundPoolID;
    // サウンドプール用のパス名
    private final String resPath;
    // フェードイン、フェードアウトの時間(msec)
    private int fadeInTime;
    private int fadeOutTime;
    //開始までのオフセット時間(msec)
    private int startTimeOffset;
    //! 再生時の音量
    private float initialVolume;
    //! ループ再生するか？
    private boolean loop;
    /**
     * Time in ms of the last play call, or of construction before any play; SoundManager.playSE
     * measures its interval from it.
     */
    private long playStartTime;

    /**
     * SoundPoolクラスはSoundを管理するので実体は一個だけだがインスタンスは複数
     * *初期化は絶対に各プラットフォームから呼び出してください
     */
    public static void initialize(int maxStreams) {
        // Replaces any pool made before; SoundManager's constructor calls this with its
        // maxStreams.
        soundPool = CreateSoundPoolAttribute(maxStreams);
    }

    /**
     * SoundPool
     *生成します。こちらはSD5.0以降Biuliderクラスが有効のため生成が変わります。
     * @param maxStreams
     * @return 生成したSoundPool
     */
    private static SoundPool CreateSoundPoolAttribute(int maxStreams) {
        if (BsLog.isEnable()) BsLog.logi("info", "SE::initialize over 5.0 maxStreams = " + maxStreams);
        // Media usage with the music stream type, so these sounds follow the device's media
        // volume.
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build();
        return new SoundPool.Builder()
                .setAudioAttributes(attrs)
                .setMaxStreams(maxStreams)
                .build();
    }

    /**
     * コンストラクタ アセットから読み込み
     */
    public SE(String resPath, int type, int fadeInTime, int fadeOutTime, int startTimeOffset, float initialVolume, boolean loop) {
        this.type = type;
        this.resPath = resPath;
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.startTimeOffset = startTimeOffset;
        this.initialVolume = initialVolume;
        this.loop = loop;

        // Set at construction so the first interval check counts from loading; with interval 200,
        // a play requested 50 ms after registration is skipped.
        this.playStartTime = System.currentTimeMillis();

        //オーディオリソースのロード完了のコールバックを登録
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                BsLog.logi("info", "SE::onLoadComplete sampleId=" + sampleId + ", status=" + status);
            }
        });
        // Returns the sample ID at once, before loading has finished.
        soundPoolID = soundPool.load(resPath, 1);
        BsLog.logi("info", "SE::initialize resPath=" + resPath + ", soundPoolID=" + soundPoolID);
    }

    /**
     * ResID指定
     */
    public SE(Context context, String resPath, int resId, int type, int fadeInTime, int fadeOutTime, int startTimeOffset, float initialVolume, boolean loop) {
        this.type = type;
        this.resPath = resPath;
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
        this.startTimeOffset = startTimeOffset;
        this.initialVolume = initialVolume;
        this.loop = loop;

        this.playStartTime = System.currentTimeMillis();

        // Loads from a raw resource; here resPath is kept only for getResPath, and no load
        // listener is set.
        soundPoolID = soundPool.load(context, resId, 1);
    }

    /**
     * play 外部呼び出し用(左右音量とSEの再生速度を渡す)
     * @param leftVolume
     * @param rightVolume
     * @param soundRate
     */
    public void play(float leftVolume, float rightVolume, float soundRate) {
        // Updated before the Stream starts, even when it waits for startTimeOffset, so playSE's
        // interval counts from the request.
        playStartTime = System.currentTimeMillis();
        // The Stream starts itself from its constructor; SE keeps no reference to it.
        new Stream(leftVolume, rightVolume, soundRate);
    }


    public void release() {
        // Unloads the sample for this SE, so later plays refer to an unloaded ID.
        soundPool.unload(soundPoolID);
    }

    public void stop() {

    }

    public long getPlayStartTime() {
        return playStartTime;
    }

    /**
     * One playback of the sample, holding its SoundPool stream ID, its own volume and the timers
     * that delay or fade it.
     */
    private class Stream implements Sound {
        private BGMVolumeTimer volumeTimer = null;
        private BGMStartTimer startTimer = null;
        /**
         * Stays 0 until soundPool.play returns; SoundPool also returns 0 when play fails.
         */
        private int streamID;
        /**
         * Relative volume of this playback, starting at initialVolume and multiplied by the
         * SoundManager SE volume when applied.
         */
        private float currentVolume = 1.0f;
        //左右音量
        private float leftVolume = 1.0f;
        private float rightVolume = 1.0f;
        //サウンドの再生速度
        private float soundRate = 1.0f;

        Stream(float left, float right, float rate) {
            currentVolume = initialVolume;
            streamID = 0;
            leftVolume = left;
            rightVolume = right;
            //SDAndroidの仕様で0.5～2.0の範囲しか指定できない
            rate = Math.min(2.0f, rate);
            rate = Math.max(0.5f, rate);
            soundRate = rate;

            // Playback begins inside the constructor, so the volumes and rate must be assigned
            // first.
            play();
        }

        /**
         * サウンドの再生
         */
        public void play() {
            // A positive offset defers start() to a BGMStartTimer thread; zero or below starts at
            // once on the caller's thread.
            if (startTimeOffset > 0) {
                startAfterOffset();
            } else {
                start();
            }
        }

        public void stop(boolean withFadeOut) {
            // Fades only when both hold; otherwise end() runs, which still fades whenever
            // fadeOutTime is positive, so soundPool.stop is reached only when fadeOutTime is 0 or
            // below.
            if (0 < fadeOutTime && withFadeOut)
                endWithFadeOut();
            else
                end();
        }

        /**
         * リリース
         */
        public void release() {
            // Unloads the sample that the owning SE and its other Streams also use.
            soundPool.unload(soundPoolID);
        }

        /**
         * サウンドの再生開始
         */
        public void start() {
            // Runs before the volume is computed: startWithFadeIn sets currentVolume to 0, so the
            // stream opens silent.
            if (0 < fadeInTime) {
                startWithFadeIn();
            }
            // For example, SE volume 0.5 and currentVolume 0.8 give 0.4; with left 1.0 and right
            // 0.5 the channels get 0.4 and 0.2.
            final float MAX_VOLUME = SoundManager.get().getSEVolume() *currentVolume;
            //ループ回数、streamIDを変数に代入。 loopによってループ回数指定、指定しない場合は0
            streamID = soundPool.play(soundPoolID, MAX_VOLUME * leftVolume, MAX_VOLUME * rightVolume, 1, (loop == true) ? -1 : 0, soundRate);
        }

        /**
         * サウンドの停止開始
         */
        public void end() {
            // A positive fadeOutTime hands the fade to a BGMVolumeTimer thread; otherwise the
            // stream stops at once.
            if (0 < fadeOutTime) {
                endWithFadeOut();
            } else {
                soundPool.stop(streamID);
            }
        }

        public String getResPath() {
            return resPath;
        }

        public boolean isPlaying() {
            return false;
        }

        /**
         * Applied at once through updateVolume when a stream exists.
         */
        public void setCurrentVolume(float volume) {
            currentVolume = volume;
            updateVolume();
        }

        public float getCurrentVolume() {
            return currentVolume;
        }

        public void updateVolume() {
            // Weighted per channel with the left and right volumes from play, as in start().
            float volume = SoundManager.get().getSEVolume() * currentVolume;
            // Skipped while streamID is 0, before start() has a stream or after a failed play; the
            // value stays in currentVolume for start() to use.
            if (streamID != 0)
                soundPool.setVolume(streamID, volume * leftVolume, volume * rightVolume);
        }

        private void startAfterOffset() {
            // ヌルチェック
            if (startTimer != null) {
                if (BsLog.isEnable()) BsLog.loge("error", "SE::startAfterOffset startTimer is running");
                // The previous timer is finished before its reference is replaced, so this Stream
                // holds only the newest start timer.
                startTimer.finish();
                startTimer = null;
            }
            // The timer gets the offset in ms and this Stream, and runs on its own thread so the
            // caller does not wait.
            startTimer = new BGMStartTimer(startTimeOffset, this);
            Thread th = new Thread(startTimer);
            th.start();
        }

        /**
         * フェードインのスタート
         */
        private void startWithFadeIn() {
            if (volumeTimer != null) {
                if (BsLog.isEnable()) BsLog.loge("error", "BsSound::startWithFadeIn volumeTimer is running");
                // Fade-in and fade-out share volumeTimer, so starting one finishes any fade still
                // set.
                volumeTimer.finish();
                volumeTimer = null;
            }
            // start() reads this value for the volume passed to soundPool.play.
            currentVolume = 0.0f;
            volumeTimer = new BGMVolumeTimer(initialVolume, fadeInTime, this);
            Thread th = new Thread(volumeTimer);
            th.start();
        }

        /**
         * フェードアウトのスタート
         */
        private void endWithFadeOut() {
            if (volumeTimer != null) {
                if (BsLog.isEnable()) BsLog.loge("error", "BsSound::stopWithFadeOut volumeTimer is running");
                volumeTimer.finish();
                volumeTimer = null;
            }
            // Duration scales with the remaining volume: fadeOutTime 1000, currentVolume 0.4 and
            // initialVolume 0.8 give 500 ms, while a stream at initialVolume gets the full
            // fadeOutTime.
            volumeTimer = new BGMVolumeTimer(0.0f, (int) (fadeOutTime * (currentVolume / initialVolume)), this);
            Thread th = new Thread(volumeTimer);
            th.start();
        }
    }
}
