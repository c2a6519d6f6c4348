/*
 * Computes per-frame uniform values for one particle from parameters held in a BasicParticleCache.
 * onInit must run before run: the cache fills the static uniforms, each dynamic-uniform field is
 * pointed at the array returned by getDynamicUniform, and then cache.init runs. Each run derives a
 * local time, loop timing, a fade color factor and a rotated, scaled basis, and then overwrites
 * Rot with the sine and cosine of a system rotation. The static scratch arrays are shared by every
 * instance of the class.
 */
package com.veldevo.ufeffect.mum;

import com.veldevo.ufeffect.mum.cache.BasicParticleCache;

/** 単発パーティクルの基本Muriel
 */
public class BasicParticle extends UFPMuM {
	
	/** 変数 */
	private float[] Rot;
	
	private final BasicParticleCache cache;
	
	public BasicParticle(BasicParticleCache cache) {
		// The dynamic names come from this class's own static list, so that list must match the
		// fields bound in onInit.
		super(BasicParticleCache.staticUniformNames, dynamicUniformNames);
		this.cache = cache;
	}
	
	public void onInit() {
		// getDeclaredField only searches the exact runtime class, so a subclass instance fails
		// here with NoSuchFieldException, which is rethrown below as a RuntimeException.
		Class c = getClass();
		try {
			cache.setStaticUniforms(this);
			
			c.getDeclaredField("v4EffectColor").set(this, getDynamicUniform("v4EffectColor"));
			c.getDeclaredField("fTime"        ).set(this, getDynamicUniform("fTime"        ));
			c.getDeclaredField("oneLoop"      ).set(this, getDynamicUniform("oneLoop"      ));
			c.getDeclaredField("animLength"   ).set(this, getDynamicUniform("animLength"   ));
			c.getDeclaredField("particleTime  ".trim()).set(this, getDynamicUniform("particleTime"));
			c.getDeclaredField("colorFactor"  ).set(this, getDynamicUniform("colorFactor"  ));
			c.getDeclaredField("rotscl1"      ).set(this, getDynamicUniform("rotscl1"      ));
			c.getDeclaredField("rotscl2"      ).set(this, getDynamicUniform("rotscl2"      ));
			c.getDeclaredField("rotscl3"      ).set(this, getDynamicUniform("rotscl3"      ));
			c.getDeclaredField("Rot"          ).set(this, getDynamicUniform("Rot"          ));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		cache.init();
	}
	
    /** 実行 */
	public void run() {
		/** テクスチャ乗算カラー */
		getColor(v4EffectColor);
		// Rot is refilled from the cache on every call before the rotation step reads it, so the
		// sine and cosine written into Rot[0] and Rot[1] at the end never feed the next call's
		// rotation.
		System.arraycopy(cache.Rot, 0, Rot, 0, cache.Rot.length);
		
		final float TotalTime = (float)getAnimationLength();
		final float animationRatio = (float)getAnimationRatio();
		MuMFloatMath.divide(MuMFloatMath.vec2(cache.Start[0], cache.Time[0], animInfo), TotalTime, animInfo);
		// With TotalTime 10, Start 2 and Time 4, animInfo is (0.2, 0.4), and a ratio of 0.5 gives
		// fTime (0.5 - 0.2) / 0.4 = 0.75. A Time of 0 yields an infinite or NaN fTime rather than
		// an exception.
		fTime[0] = (animationRatio - animInfo[0]) / animInfo[1];

		oneLoop[0] = 1f / cache.Speed[0];
		// With Speed 2 and Loops 3, oneLoop is 0.5 and animLength is 1.5, and an fTime of 0.75
		// gives a particleTime of 1.5.
		animLength[0] = oneLoop[0] * cache.Loops[0];
		particleTime[0] = fTime[0] * cache.Speed[0];
		
		/** 塗りつぶしフレーム＆イージング */
		if (fTime[0] < cache.AppearTime[1]) {
			// Only a lower clamp is needed here, because fTime below AppearTime[1] keeps the blend
			// under 1 whenever AppearTime[1] exceeds AppearTime[0]. Before AppearTime[0], the
			// factor holds at AppearFactor.
			MuMFloatMath.mix(cache.AppearFactor, cache.MiddleFactor, Math.max((fTime[0] - cache.AppearTime[0]) / (cache.AppearTime[1] - cache.AppearTime[0]), 0f), colorFactor);
		} else {
			MuMFloatMath.mix(cache.MiddleFactor, cache.DisappearFactor, MuMFloatMath.clamp((fTime[0] - cache.DisappearTime[0]) / (cache.DisappearTime[1] - cache.DisappearTime[0]), 0f, 1f), colorFactor);
		}
		
		/** 回転＆サイズ */
		MuMFloatMath.vec3(Rot[0], Rot[1], Rot[2], rotation);
		MuMFloatMath.vec3(cache.Scl, scale);
		MuMFloatMath.multiply(rotation, M_PI_180, radianRot);
		MuMFloatMath.sin(radianRot, sinRot);
		MuMFloatMath.cos(radianRot, cosRot);
		MuMFloatMath.vec3(1f, 0f, 0f, rotscl1);
		MuMFloatMath.vec3(0f, 1f, 0f, rotscl2);
		MuMFloatMath.vec3(0f, 0f, 1f, rotscl3);
		MuMFloatMath.vec3(rotscl1, temprs1);
		MuMFloatMath.vec3(rotscl2, temprs2);
		MuMFloatMath.vec3(rotscl3, temprs3);
		// Rotates the X and Z basis vectors about Y by Rot[1] degrees. At 90 degrees, X maps to
		// about (0, 0, -1) and Z maps to (1, 0, 0).
		temprs1[0] = (rotscl1[0] * cosRot[1]) + (rotscl3[0] * -sinRot[1]);
		temprs3[0] = (rotscl1[0] * sinRot[1]) + (rotscl3[0] *  cosRot[1]);
		temprs1[1] = (rotscl1[1] * cosRot[1]) + (rotscl3[1] * -sinRot[1]);
		temprs3[1] = (rotscl1[1] * sinRot[1]) + (rotscl3[1] *  cosRot[1]);
		temprs1[2] = (rotscl1[2] * cosRot[1]) + (rotscl3[2] * -sinRot[1]);
		temprs3[2] = (rotscl1[2] * sinRot[1]) + (rotscl3[2] *  cosRot[1]);
		MuMFloatMath.vec3(temprs1, rotscl1);
		MuMFloatMath.vec3(temprs2, rotscl2);
		MuMFloatMath.vec3(temprs3, rotscl3);
		// Next, rotates the Y and Z vectors about X by Rot[0].
		rotscl2[0] = (temprs2[0] *  cosRot[0]) + (temprs3[0] * sinRot[0]);
		rotscl3[0] = (temprs2[0] * -sinRot[0]) + (temprs3[0] * cosRot[0]);
		rotscl2[1] = (temprs2[1] *  cosRot[0]) + (temprs3[1] * sinRot[0]);
		rotscl3[1] = (temprs2[1] * -sinRot[0]) + (temprs3[1] * cosRot[0]);
		rotscl2[2] = (temprs2[2] *  cosRot[0]) + (temprs3[2] * sinRot[0]);
		rotscl3[2] = (temprs2[2] * -sinRot[0]) + (temprs3[2] * cosRot[0]);
		MuMFloatMath.vec3(rotscl1, temprs1);
		MuMFloatMath.vec3(rotscl2, temprs2);
		MuMFloatMath.vec3(rotscl3, temprs3);
		// Last, rotates X and Y about Z by Rot[2], while temprs3 keeps the Z vector from the X
		// step.
		temprs1[0] = (rotscl1[0] *  cosRot[2]) + (rotscl2[0] * sinRot[2]);
		temprs2[0] = (rotscl1[0] * -sinRot[2]) + (rotscl2[0] * cosRot[2]);
		temprs1[1] = (rotscl1[1] *  cosRot[2]) + (rotscl2[1] * sinRot[2]);
		temprs2[1] = (rotscl1[1] * -sinRot[2]) + (rotscl2[1] * cosRot[2]);
		temprs1[2] = (rotscl1[2] *  cosRot[2]) + (rotscl2[2] * sinRot[2]);
		temprs2[2] = (rotscl1[2] * -sinRot[2]) + (rotscl2[2] * cosRot[2]);
		// Each basis vector is scaled by its own axis scale, which leaves the rotation-times-scale
		// columns in rotscl1 to rotscl3.
		rotscl1[0] = temprs1[0] * scale[0];
		rotscl2[0] = temprs2[0] * scale[1];
		rotscl3[0] = temprs3[0] * scale[2];
		rotscl1[1] = temprs1[1] * scale[0];
		rotscl2[1] = temprs2[1] * scale[1];
		rotscl3[1] = temprs3[1] * scale[2];
		rotscl1[2] = temprs1[2] * scale[0];
		rotscl2[2] = temprs2[2] * scale[1];
		rotscl3[2] = temprs3[2] * scale[2];
		
		/** システムの回転 */
		systemRot[0] = M_PI_180 * MuMFloatMath.mix(cache.StartSystemRot[0], cache.EndSystemRot[0], fTime[0]);
		// The angle is interpolated by fTime and converted to radians, and then only its sine and
		// cosine are stored.
		Rot[0] = (float)Math.sin(systemRot[0]);
		Rot[1] = (float)Math.cos(systemRot[0]);
	}
	
	/** Uniform */
	private static final String[] dynamicUniformNames = {
		"v4EffectColor",
		"fTime",
		"oneLoop",
		"animLength",
		"particleTime  ".trim(),
		"colorFactor",
		"rotscl1",
		"rotscl2",
		"rotscl3",
		"Rot",
	};
	private float[] v4EffectColor;
	private float[] fTime;
	private float[] oneLoop;
	private float[] animLength;
	private float[] particleTime;
	private float[] colorFactor;
	private float[] rotscl1;
	private float[] rotscl2;
	private float[] rotscl3;
	
	/** 定数 */
	private static final float M_PI_180 = 0.017453292f;
	
	/** キャッシュ */
	private static final float[] animInfo = new float[2]; // Start, Time
	private static final float[] rotation = new float[3];
	private static final float[] scale = new float[3];
	private static final float[] radianRot = new float[3];
	private static final float[] sinRot = new float[3];
	private static final float[] cosRot = new float[3];
	private static final float[] temprs1 = new float[3];
	private static final float[] temprs2 = new float[3];
	private static final float[] temprs3 = new float[3];
	private static final float[] systemRot = new float[1];
}
