/*
 * Operations a playable sound exposes: starting, ending or stopping with optional fade-out,
 * releasing, and reading or applying its volume.
 */
package com.veldevo.undeadfactory.audio;

/// サウンドのインターフェース
public interface Sound {
	public void end();
	public void stop(boolean withFadeOut);
	public void release();
	public void start();
	public String getResPath();
	public boolean isPlaying();
	public void setCurrentVolume(float volume);
	public float getCurrentVolume();
	public void updateVolume();
}
