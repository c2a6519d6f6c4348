/*
 * Moves a Sound's volume linearly from its current value to a target over a number of
 * milliseconds. run, on its own thread, updates the volume every 3 ms until the time is up, then
 * sets the exact target and stops. finish can end the ramp early from another thread with the same
 * final step. update and finish are synchronized, so an early finish and a poll never interleave.
 */
package com.veldevo.undeadfactory.audio;

import com.veldevo.undeadfactory.BsLog;

import java.io.Serializable;

public class BGMVolumeTimer implements Runnable, Serializable {
	private float finalVolume;
	private float startVolume = 1.0f;
	private float volumeDifference = 0.0f;
	private long startTime = 0;
	private int time = 0;
	private volatile int status = 0;
	private Sound sound;

	public static final int STATUS_CHANGE = 0;
	public static final int STATUS_FINISHED = 1;

	public BGMVolumeTimer(float endVolume, int time, Sound sound) {
		this.finalVolume = endVolume;
		// The target is clamped to the range 0.0 to 1.0.
		if (endVolume < 0.0f)
			this.finalVolume = 0.0f;
		else if (endVolume > 1.0f)
			this.finalVolume = 1.0f;
		this.time = time;
		this.startTime = System.currentTimeMillis();
		// The start value is read at construction, so callers set the volume they want to ramp
		// from before creating the timer.
		this.startVolume = sound.getCurrentVolume();
		this.sound = sound;
		// Fixed here; setFinalVolume later changes only the value finish applies, not the ramp.
		volumeDifference = this.finalVolume - this.startVolume;
		if (BsLog.isEnable()) {
			BsLog.logi("info", "BGMVolumeTimer::BGMVolumeTimer startVolume=" + startVolume
					+ " endVolume=" + this.finalVolume
					+ " time=" + time
					+ " startTime=" + startTime
					+ ", resPath= " + sound.getResPath() );
		}
	}

	/**
	 * 更新終了
	 */
	public synchronized void finish() {
		// Returns early once finished, so the final volume is applied only once.
		if (status == STATUS_FINISHED)
			return;
		if (sound == null)
			return;
		if (BsLog.isEnable()) {
			BsLog.logi("info", "BGMVolumeTimer::finish" + " finalVolume=" + finalVolume
					+ ", resPath= " + sound.getResPath());
		}
		sound.setCurrentVolume(finalVolume);
		status = STATUS_FINISHED;
	}

	/**
	 * 更新
	 */
	private synchronized void update() {
		if (status == STATUS_FINISHED)
			return;
		if (sound == null)
			return;
		// A zero or negative time, or no change to make, jumps straight to the target.
		if (time <= 0 || finalVolume == startVolume) {
			finish();
			return;
		}
		// Example: going from 0.0 to 0.8 over 1000 ms, a poll at 250 ms sets 0.2; once more than
		// 1000 ms have passed, finish sets 0.8.
		final float ratio = (float) (System.currentTimeMillis() - startTime) / time;
		if (ratio > 1.0f) {
			finish();
		} else {
			sound.setCurrentVolume(startVolume + (volumeDifference * ratio));
		}
	}

	@Override
	public void run() {
		// status is volatile, so a finish from another thread ends this loop.
		while (status != STATUS_FINISHED) {
			update();
			try {
				Thread.sleep(3);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public int getStatus() {
		return status;
	}

	/**
	 * BGM uses this to make an interrupted fade-in finish at 0 instead of at its target.
	 */
	public void setFinalVolume(float aFinalVolume) {
		finalVolume = aFinalVolume;
	}
}
