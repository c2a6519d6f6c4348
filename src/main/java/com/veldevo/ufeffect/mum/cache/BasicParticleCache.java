/*
 * Lists fourteen uniform names, returned through the getStaticUniformNames override, and declares
 * one public float array per name, spelled the same and in the same order; onInit does nothing.
 */
package com.veldevo.ufeffect.mum.cache;

public class BasicParticleCache extends BasicMuMCache {
	
	public static final String[] staticUniformNames = { "FrameRate", "Start", "Time", "AppearFactor", "MiddleFactor", "DisappearFactor", "AppearTime", "DisappearTime", "Rot", "Scl", "Speed", "Loops", "StartSystemRot", "EndSystemRot" };
	
	@Override
	protected String[] getStaticUniformNames() {
		return staticUniformNames;
	}
	
	@Override
	protected void onInit() {
		
	}
	
	
	/**
	 * Every array is declared without a value, so each stays null until something assigns it.
	 */
	public float[] FrameRate;
	public float[] Start;
	public float[] Time;
	public float[] AppearFactor;
	public float[] MiddleFactor;
	public float[] DisappearFactor;
	public float[] AppearTime;
	public float[] DisappearTime;
	public float[] Rot;
	public float[] Scl;
	public float[] Speed;
	public float[] Loops;
	public float[] StartSystemRot;
	public float[] EndSystemRot;
	
}
