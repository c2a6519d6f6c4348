/*
 * Computes per-frame color factor, transform and UV uniforms for one pass from static parameters
 * held in a BasicAnimCache. The constructor registers the cache's static names and this class's
 * dynamic names; onInit binds each dynamic name to the same-named field by reflection, lets the
 * cache set the static uniforms, then calls cache.init(). run() reads the effect color, picks a
 * color factor from appear, middle and disappear phases, evaluates position, rotation and scale
 * tracks over up to eight keyframe segments, builds three rotated and scaled axis columns, and
 * ends with UV offset and scale. Scratch values are static fields shared by every instance.
 */
package com.veldevo.ufeffect.mum;

import com.veldevo.ufeffect.mum.cache.BasicAnimCache;

public class BasicAnim extends UFPMuM {
	/**
	 * Degrees-to-radians factor, applied to rotation before sin and cos.
	 */
	private static final float M_PI_180 = 0.017453292F;

	private final BasicAnimCache cache;

	public BasicAnim(final BasicAnimCache cache) {
		// dynamicUniformNames is static, so it can be used in the super call before the instance
		// exists.
		super(BasicAnimCache.staticUniformNames, dynamicUniformNames);
		this.cache = cache;
	}


	/**
	 * dynamic uniforms written by run()
	 */
	public float[] colorFactor;

	public float[] position;
	/**
	 * rotscl1 to rotscl3 receive the three rotated and scaled axis columns built at the end of
	 * run().
	 */
	public float[] rotscl1;
	public float[] rotscl2;
	public float[] rotscl3;
	public float[] uvOffset;
	public float[] uvScale;

	/**
	 * dynamic uniform read by run()
	 */
	private float[] v4EffectColor;

	/**
	 * dynamic uniform names, matching the field names above
	 */
	private final static String[] dynamicUniformNames = new String[] {
		"v4EffectColor",
		"colorFactor", "position", "rotscl1", "rotscl2", "rotscl3", "uvOffset", "uvScale"
	};

	@Override
	public void onInit() {
		final Class<? extends BasicAnim> k = getClass();

		try {
			//static uniforms
			cache.setStaticUniforms(this);

			//dynamic uniforms
			for (final String name : dynamicUniformNames) {
				// getDeclaredField searches only the runtime class, so this binding works when the
				// instance is exactly BasicAnim; each name must match a field declared here.
				k.getDeclaredField(name).set(this, getDynamicUniform(name));
			}
		} catch (final Exception e) {
			// Any reflection or cache failure is rethrown unchecked, which aborts initialisation.
			throw new RuntimeException(e);
		}

		// Runs after binding, so the cache's setup sees the static uniforms already set.
		cache.init();
	}

	/**
	 * Scratch state kept in static fields and shared by every instance; each run() overwrites it.
	 */
	private static int idx;
	private static float idxDivCnt;
	private static float info1, info2;
	private static float localTime;
	private static float tmpColorFactor, tmpTime;
	private static final float[] animInfo = new float[2];
	private static final float[] vStart = new float[2];
	private static final float[] vEnd = new float[2];
	private static final float[] rotation = new float[3];
	private static final float[] scale = new float[3];
	private static final float[] animTime = new float[2];
	private static final float[] radianRot = new float[3];
	private static final float[] sinRot = new float[3];
	private static final float[] cosRot = new float[3];
	private static final float[] temprs1 = new float[3];
	private static final float[] temprs2 = new float[3];
	private static final float[] temprs3 = new float[3];

	@Override
	public void run() {
		// Writes the current effect color into the bound v4EffectColor array.
		getColor(v4EffectColor);

		//color factor
		final float TotalTime = (float) getAnimationLength();
		final float animationRatio = (float)getAnimationRatio();

		// Normalises start and duration by total length: Start 200, Time 600, total 1000 give
		// (0.2, 0.6).
		MuMFloatMath.divide(MuMFloatMath.vec2(cache.Start[0], cache.Time[0], animInfo), TotalTime, animInfo);
		// Maps appear times into that window: AppearTime (0, 0.25) gives 0*0.6+0.2 and
		// 0.25*0.6+0.2, so vStart is (0.2, 0.35).
		MuMFloatMath.add(MuMFloatMath.multiply(cache.AppearTime, animInfo[1], vStart), animInfo[0], vStart);
		MuMFloatMath.add(MuMFloatMath.multiply(cache.DisappearTime, animInfo[1], vEnd), animInfo[0], vEnd);

		// The first threshold above the ratio picks the phase: ratio 0.3 with vStart (0.2, 0.35)
		// is Appearing, with weight (0.3-0.2)/0.15 ≈ 0.667.
		if (animationRatio < vStart[0]) {	//Appear
			tmpColorFactor = cache.AppearFactor[0];
		} else if (animationRatio < vStart[1]) {	//Appearing
			tmpColorFactor = MuMFloatMath.mix(cache.AppearFactor[0], cache.MiddleFactor[0], (animationRatio - vStart[0]) / (vStart[1] - vStart[0]));
		} else if (animationRatio < vEnd[0]) {	//Middle
			tmpColorFactor = cache.MiddleFactor[0];
		} else if (animationRatio < vEnd[1]) {	//Disappearing
			tmpColorFactor = MuMFloatMath.mix(cache.MiddleFactor[0], cache.DisappearFactor[0], (animationRatio - vEnd[0]) / (vEnd[1] - vEnd[0]));
		} else {	//Disappear
			tmpColorFactor = cache.DisappearFactor[0];
		}

		// AdditionBlend below 1 puts the factor in the second slot, otherwise in the first; the
		// other slot is 1.
		if (cache.AdditionBlend[0] < 1.0f) {
			MuMFloatMath.vec2(1.0f, tmpColorFactor, colorFactor);
		} else {
			MuMFloatMath.vec2(tmpColorFactor, 1.0f, colorFactor);
		}

		/**
		* Position Animation
		*/
		if (cache.PosAInfo[3] < 1.0) {
			// A flag in PosAInfo[3] below 1 means a constant position taken from its first three
			// values.
			MuMFloatMath.vec3(cache.PosAInfo, position);
		} else {
			// Track times normalised by total length; PosATime[2] serves as the loop count below.
			MuMFloatMath.divide(cache.PosATime, TotalTime, animTime);

			tmpTime = animationRatio - animInfo[0] - animTime[0];
			// Before the track starts, local time clamps to 0; within period times count it wraps
			// with fract; after that it holds at 1. With period 0.2 and tmpTime 0.3, fract(1.5)
			// gives 0.5.
			if (tmpTime < 0.0) {	//Start
				localTime = 0.0f;
			} else if (tmpTime < (animTime[1] * cache.PosATime[2])) {	//Looping
				localTime = MuMFloatMath.fract(tmpTime / animTime[1]);
			} else {	//End
				localTime = 1.0f;
			}

			// A result of 4 or more from posS1 moves the lookup to posS2, offset by 4; 8 or more
			// falls back to segment posLI.
			idx = MuMFloatMath.region(cache.posS1, localTime);
			if (idx >= 4) {
				idx = MuMFloatMath.region(cache.posS2, localTime) + 4;
				if (idx >= 8) {
					idx = cache.posLI;
				}
			}

			// posInfo holds each segment's begin and end local times as pairs at 2*idx.
			info1 = cache.posInfo[(idx << 1) + 0];
			info2 = cache.posInfo[(idx << 1) + 1];
			// The divisor is clamped at 1e-6 so a zero-length segment does not divide by zero.
			MuMFloatMath.mix(
				cache.posStart[idx],
				cache.posEnd[idx],
				(localTime - info1) / Math.max(info2 - info1, 1e-6f),
				position
			);
		}

		/**
		* Rotation Animation
		*/
		if (cache.RotAInfo[3] < 1.0) {
			// Rotation follows the same constant-or-keyframe scheme as position, using the rot
			// fields.
			MuMFloatMath.vec3(cache.RotAInfo, rotation);
		} else {
			MuMFloatMath.divide(cache.RotATime, TotalTime, animTime);

			tmpTime = animationRatio - animInfo[0] - animTime[0];
			if (tmpTime < 0.0) {	//Start
				localTime = 0.0f;
			} else if (tmpTime < (animTime[1] * cache.RotATime[2])) {	//Looping
				localTime = MuMFloatMath.fract(tmpTime / animTime[1]);
			} else {	//End
				localTime = 1.0f;
			}

			idx = MuMFloatMath.region(cache.rotS1, localTime);
			if (idx >= 4) {
				idx = MuMFloatMath.region(cache.rotS2, localTime) + 4;
				if (idx >= 8) {
					idx = cache.rotLI;
				}
			}

			info1 = cache.rotInfo[(idx << 1) + 0];
			info2 = cache.rotInfo[(idx << 1) + 1];
			MuMFloatMath.mix(
				cache.rotStart[idx],
				cache.rotEnd[idx],
				(localTime - info1) / Math.max(info2 - info1, 1e-6f),
				rotation
			);
		}

		/**
		* Scale Animation
		*/
		if (cache.SclAInfo[3] < 1.0) {
			// Scale follows the same scheme, using the scl fields.
			MuMFloatMath.vec3(cache.SclAInfo, scale);
		} else {
			MuMFloatMath.divide(cache.SclATime, TotalTime, animTime);

			tmpTime = animationRatio - animInfo[0] - animTime[0];
			if (tmpTime < 0.0) {	//Start
				localTime = 0.0f;
			} else if (tmpTime < (animTime[1] * cache.SclATime[2])) {	//Looping
				localTime = MuMFloatMath.fract(tmpTime / animTime[1]);
			} else {	//End
				localTime = 1.0f;
			}

			idx = MuMFloatMath.region(cache.sclS1, localTime);
			if (idx >= 4) {
				idx = MuMFloatMath.region(cache.sclS2, localTime) + 4;
				if (idx >= 8) {
					idx = cache.sclLI;
				}
			}

			info1 = cache.sclInfo[(idx << 1) + 0];
			info2 = cache.sclInfo[(idx << 1) + 1];
			MuMFloatMath.mix(
				cache.sclStart[idx],
				cache.sclEnd[idx],
				(localTime - info1) / Math.max(info2 - info1, 1e-6f),
				scale
			);
		}

		/**
		* Billboard
		*/
		if (cache.BillboardMode[0] >= 1.0) {
			//billboard xy
			MuMFloatMath.vec3(0.0f, 0.0f, rotation[2], rotation);
			// With the line above, billboard mode keeps only Z rotation and zeroes Z scale.
			MuMFloatMath.vec3(scale[0], scale[1], 0.0f, scale);
		}

		/**
		* make rotscl
		*/
		MuMFloatMath.multiply(rotation, M_PI_180, radianRot);

		MuMFloatMath.sin(radianRot, sinRot);

		MuMFloatMath.cos(radianRot, cosRot);

		// Start from the identity axes; the three steps below rotate them about Y, then X, then Z.
		MuMFloatMath.vec3(1.0f, 0.0f, 0.0f, rotscl1);
		MuMFloatMath.vec3(0.0f, 1.0f, 0.0f, rotscl2);
		MuMFloatMath.vec3(0.0f, 0.0f, 1.0f, rotscl3);

		MuMFloatMath.vec3(rotscl1, temprs1);
		MuMFloatMath.vec3(rotscl2, temprs2);
		MuMFloatMath.vec3(rotscl3, temprs3);

		// Rotation about Y mixes columns 1 and 3; temprs2 keeps column 2 as it was.
		temprs1[0] = rotscl1[0] * cosRot[1] + rotscl3[0] * -sinRot[1];
		temprs3[0] = rotscl1[0] * sinRot[1] + rotscl3[0] * cosRot[1];

		temprs1[1] = rotscl1[1] * cosRot[1] + rotscl3[1] * -sinRot[1];
		temprs3[1] = rotscl1[1] * sinRot[1] + rotscl3[1] * cosRot[1];

		temprs1[2] = rotscl1[2] * cosRot[1] + rotscl3[2] * -sinRot[1];
		temprs3[2] = rotscl1[2] * sinRot[1] + rotscl3[2] * cosRot[1];

		MuMFloatMath.vec3(temprs1, rotscl1);
		MuMFloatMath.vec3(temprs2, rotscl2);
		MuMFloatMath.vec3(temprs3, rotscl3);

		// Rotation about X mixes columns 2 and 3, reading the copies made just before.
		rotscl2[0] = temprs2[0] * cosRot[0] + temprs3[0] * sinRot[0];
		rotscl3[0] = temprs2[0] * -sinRot[0] + temprs3[0] * cosRot[0];

		rotscl2[1] = temprs2[1] * cosRot[0] + temprs3[1] * sinRot[0];
		rotscl3[1] = temprs2[1] * -sinRot[0] + temprs3[1] * cosRot[0];

		rotscl2[2] = temprs2[2] * cosRot[0] + temprs3[2] * sinRot[0];
		rotscl3[2] = temprs2[2] * -sinRot[0] + temprs3[2] * cosRot[0];

		MuMFloatMath.vec3(rotscl1, temprs1);
		MuMFloatMath.vec3(rotscl2, temprs2);
		MuMFloatMath.vec3(rotscl3, temprs3);

		// Rotation about Z mixes columns 1 and 2; temprs3 still holds column 3 from the copy
		// above.
		temprs1[0] = rotscl1[0] * cosRot[2] + rotscl2[0] * sinRot[2];
		temprs2[0] = rotscl1[0] * -sinRot[2] + rotscl2[0] * cosRot[2];

		temprs1[1] = rotscl1[1] * cosRot[2] + rotscl2[1] * sinRot[2];
		temprs2[1] = rotscl1[1] * -sinRot[2] + rotscl2[1] * cosRot[2];

		temprs1[2] = rotscl1[2] * cosRot[2] + rotscl2[2] * sinRot[2];
		temprs2[2] = rotscl1[2] * -sinRot[2] + rotscl2[2] * cosRot[2];

		// Each column is scaled by its own axis scale.
		rotscl1[0] = temprs1[0] * scale[0];
		rotscl2[0] = temprs2[0] * scale[1];
		rotscl3[0] = temprs3[0] * scale[2];

		rotscl1[1] = temprs1[1] * scale[0];
		rotscl2[1] = temprs2[1] * scale[1];
		rotscl3[1] = temprs3[1] * scale[2];

		rotscl1[2] = temprs1[2] * scale[0];
		rotscl2[2] = temprs2[2] * scale[1];
		rotscl3[2] = temprs3[2] * scale[2];

		/**
		* texture uv animation
		*/
		if (cache.TexAInfo[2] < 1.0) {
			// TexAInfo[2] below 1 means no UV animation: zero offset and unit scale.
			MuMFloatMath.vec2(0.0f, 0.0f, uvOffset);
			MuMFloatMath.vec2(1.0f, 1.0f, uvScale);
		} else {
			MuMFloatMath.divide(cache.TexATime, TotalTime, animTime);

			tmpTime = animationRatio - animInfo[0] - animTime[0];
			if (tmpTime < 0.0) {	//Start
				localTime = 0.0f;
			} else if (tmpTime < (animTime[1] * cache.TexATime[2])) {	//Looping
				localTime = MuMFloatMath.fract(tmpTime / animTime[1]);
			} else {	//End
				localTime = 1.0f;
			}

			idx = MuMFloatMath.region(cache.uvS1, localTime);
			if (idx >= 4) {
				idx = MuMFloatMath.region(cache.uvS2, localTime) + 4;
				if (idx >= 8) {
					idx = cache.uvLI;
				}
			}

			info1 = cache.uvInfo[(idx << 1) + 0];
			info2 = cache.uvInfo[(idx << 1) + 1];
			// Frame = segment start + floor(progress * frame count); the 0.999999 cap keeps
			// progress 1 on the last frame. Example: taSE (0,7), texCnt (4,2), progress 0.5 gives
			// frame 4, 4/4 = 1.0, so uvOffset (0, 0) in cell units and uvScale (0.25, 0.5).
			if (cache.TexAInfo[2] < 3.0) {	// frame-indexed texture cells
				idxDivCnt = (float) ((cache.taSE[(idx << 1) + 0] + Math.floor(Math.min(0.999999, (localTime - info1) / Math.max((info2 - info1), 1e-6))
					* (cache.taSE[(idx << 1) + 1] - cache.taSE[(idx << 1) + 0] + 1.0))) / cache.texCnt[0]);
				MuMFloatMath.vec2(
					MuMFloatMath.fract(idxDivCnt) * cache.texCnt[0],
					cache.texCnt[1] - 1.0f - (float) Math.floor(idxDivCnt),
					uvOffset
				);
				MuMFloatMath.divide(MuMFloatMath.vec2(1.0f, 1.0f, uvScale), cache.texCnt, uvScale);
			} else {	// interpolated uv offset
				// usSE holds four floats per segment at 4*idx, blended by the segment's progress.
				MuMFloatMath.mix(
					cache.usSE[(idx << 2) + 0],
					cache.usSE[(idx << 2) + 1],
					cache.usSE[(idx << 2) + 2],
					cache.usSE[(idx << 2) + 3],
					(localTime - info1) / Math.max(info2 - info1, 1e-6f),
					uvOffset
				);
				MuMFloatMath.vec2(1.0f, 1.0f, uvScale);
			}
		}
	}
}
