/*
 * Derives lookup tables for position, rotation, scale and texture animation from an effect pass's
 * static uniforms. The base class's setStaticUniforms fills the public float[] fields by
 * reflection, using the names in staticUniformNames. init then runs onInit at most once, and only
 * after those fields are set, because every step reads them. For each channel onInit fills in a
 * time value, two four-slot scaled arrays, a selected slot index, sixteen start/end slots and
 * matching range pairs. The texture channel also fills texCnt and one of taSE or usSE, chosen by a
 * mode value.
 */
package com.veldevo.ufeffect.mum.cache;

import com.veldevo.ufeffect.mum.MuMFloatMath;

public class BasicAnimCache extends BasicMuMCache {
	/**
	 * Each name must equal a float[] field declared on the runtime class, because the base class
	 * looks each one up with getDeclaredField on getClass() and throws NoSuchFieldException
	 * otherwise. Adding a uniform therefore needs both a name here and a field below.
	 */
	public static final String[] staticUniformNames = {
		"FrameRate",
		"Start",
		"Time",
		"BillboardMode",
		"AdditionBlend",
		"AppearFactor",
		"MiddleFactor",
		"DisappearFactor",
		"AppearTime",
		"DisappearTime",
		"PosATime",
		"PosAInfo",
		"PosA1",
		"PosA2",
		"PosA3",
		"PosA4",
		"PosA5",
		"PosA6",
		"PosA7",
		"PosA8",
		"RotATime",
		"RotAInfo",
		"RotA1",
		"RotA2",
		"RotA3",
		"RotA4",
		"RotA5",
		"RotA6",
		"RotA7",
		"RotA8",
		"SclATime",
		"SclAInfo",
		"SclA1",
		"SclA2",
		"SclA3",
		"SclA4",
		"SclA5",
		"SclA6",
		"SclA7",
		"SclA8",
		"TexATime",
		"TexAInfo",
		"TexA1",
		"TexA2",
		"TexA3",
		"TexA4",
		"TexA5",
		"TexA6",
		"TexA7",
		"TexA8",
	};
	@Override
	protected String[] getStaticUniformNames() {
		return staticUniformNames;
	}
	// static uniforms, filled by reflection using the names above
	public float[] FrameRate;
	public float[] Start;
	public float[] Time;
	public float[] BillboardMode;
	public float[] AdditionBlend;
	public float[] AppearFactor;
	public float[] MiddleFactor;
	public float[] DisappearFactor;
	public float[] AppearTime;
	public float[] DisappearTime;
	public float[] PosATime;
	public float[] PosAInfo;
	public float[] PosA1;
	public float[] PosA2;
	public float[] PosA3;
	public float[] PosA4;
	public float[] PosA5;
	public float[] PosA6;
	public float[] PosA7;
	public float[] PosA8;
	public float[] RotATime;
	public float[] RotAInfo;
	public float[] RotA1;
	public float[] RotA2;
	public float[] RotA3;
	public float[] RotA4;
	public float[] RotA5;
	public float[] RotA6;
	public float[] RotA7;
	public float[] RotA8;
	public float[] SclATime;
	public float[] SclAInfo;
	public float[] SclA1;
	public float[] SclA2;
	public float[] SclA3;
	public float[] SclA4;
	public float[] SclA5;
	public float[] SclA6;
	public float[] SclA7;
	public float[] SclA8;
	public float[] TexATime;
	public float[] TexAInfo;
	public float[] TexA1;
	public float[] TexA2;
	public float[] TexA3;
	public float[] TexA4;
	public float[] TexA5;
	public float[] TexA6;
	public float[] TexA7;
	public float[] TexA8;

	/**
	 * Slot index chosen for the position channel in onInit. It is lidx*4+8 plus the sub-index from
	 * the maxi calls, so with lidx of 0 or 1 and a sub-index of 0 to 3 it falls in 8..15, the
	 * slots where posStart and posEnd hold the same key.
	 */
	public int posLI;
	/**
	 * Component 3 of PosA1..PosA4 (posS1) and PosA5..PosA8 (posS2), each divided by the divisor
	 * chosen in onInit.
	 */
	public float[] posS1 = new float[4];
	public float[] posS2 = new float[4];
	/**
	 * Sixteen slots of array references, not copies. Slot i for i in 0..7 runs from posStart[i] to
	 * posEnd[i]: PosAInfo to PosA1, then PosA1 to PosA2, up to PosA7 to PosA8. Slots 8..15 pair
	 * each of PosA1..PosA8 with itself. Entries stay null until onInit runs.
	 */
	public float[][] posStart = new float[16][];
	public float[][] posEnd = new float[16][];
	/**
	 * Two floats per slot: slot s covers posInfo[2s] to posInfo[2s+1]. Slots 0..7 chain
	 * consecutive scaled values starting from 0, and slots 8..15 run from one key's scaled value
	 * to 1.0.
	 */
	public float[] posInfo = new float[32];
	public int rotLI;
	public float[] rotS1 = new float[4];
	public float[] rotS2 = new float[4];
	public float[][] rotStart = new float[16][];
	public float[][] rotEnd = new float[16][];
	public float[] rotInfo = new float[32];
	public int sclLI;
	public float[] sclS1 = new float[4];
	public float[] sclS2 = new float[4];
	public float[][] sclStart = new float[16][];
	public float[][] sclEnd = new float[16][];
	public float[] sclInfo = new float[32];
	public int uvLI;
	public float[] uvS1 = new float[4];
	public float[] uvS2 = new float[4];
	public float[] texCnt = new float[2];
	/**
	 * Filled only when TexAInfo[2] < 3. Slot s takes the floored components 0 and 1 of key (s mod
	 * 8)+1 at taSE[2s] and taSE[2s+1]; in the other mode it stays all zero.
	 */
	public float[] taSE = new float[32];
	/**
	 * Filled only when TexAInfo[2] >= 3. It holds four floats per slot, start components 0 and 1
	 * then end components 0 and 1, in the same slot layout as posStart/posEnd with TexAInfo as the
	 * first start; in the other mode it stays all zero.
	 */
	public float[] usSE = new float[64];
	public float[] uvInfo = new float[32];
	
	/**
	 * Each channel reads only its own uniforms plus Time, so the channels could run in any order.
	 * Within a channel, though, the scaled arrays must be computed before the Info tables that
	 * copy them.
	 */
	@Override
	protected void onInit() {
		// A value at index 1 that is zero or negative is written back into PosATime as (Time[0] -
		// PosATime[0]) / PosATime[2]. For example, Time[0]=10, PosATime[0]=2 and PosATime[2]=4
		// give 2. A PosATime[2] of 0 yields Infinity or NaN under float division, not an
		// exception.
		if(PosATime[1] <= 0.0) {
			PosATime[1] = (Time[0] - PosATime[0])/PosATime[2];
		}
		{
			// A PosAInfo[3] of 2 or more divides the key values by Time[0]; a lower value uses 1.
			// For example, PosAInfo[3]=2, Time[0]=10 and PosA3[3]=5 make posS1[2] 0.5.
			final float div = 
				(PosAInfo[3] >= 2.0f)?
				Time[0]:
				1.0f
			;
			MuMFloatMath.divide(MuMFloatMath.vec4(PosA1[3], PosA2[3], PosA3[3], PosA4[3], posS1), div, posS1);
			MuMFloatMath.divide(MuMFloatMath.vec4(PosA5[3], PosA6[3], PosA7[3], PosA8[3], posS2), div, posS2);
			final int lidx0 = MuMFloatMath.maxi(posS1[0], posS1[1], posS1[2], posS1[3]);
			final int lidx1 = MuMFloatMath.maxi(posS2[0], posS2[1], posS2[2], posS2[3]);
			final int lidx = MuMFloatMath.maxi(posS1[lidx0], posS2[lidx1]);
			// lidx picks between the entries chosen from posS1 and posS2, and the formula turns
			// that into a slot. For example, lidx=0 with lidx0=2 gives 8+2=10, and lidx=1 with
			// lidx1=3 gives 12+3=15.
			this.posLI = (lidx*4+8) + ((0 != lidx)?lidx1:lidx0);
		}
		this.posStart[0] = PosAInfo;
		this.posStart[1] = PosA1;
		this.posStart[2] = PosA2;
		this.posStart[3] = PosA3;
		this.posStart[4] = PosA4;
		this.posStart[5] = PosA5;
		this.posStart[6] = PosA6;
		this.posStart[7] = PosA7;
		this.posStart[8] = PosA1;
		this.posStart[9] = PosA2;
		this.posStart[10] = PosA3;
		this.posStart[11] = PosA4;
		this.posStart[12] = PosA5;
		this.posStart[13] = PosA6;
		this.posStart[14] = PosA7;
		this.posStart[15] = PosA8;
		this.posEnd[0] = PosA1;
		this.posEnd[1] = PosA2;
		this.posEnd[2] = PosA3;
		this.posEnd[3] = PosA4;
		this.posEnd[4] = PosA5;
		this.posEnd[5] = PosA6;
		this.posEnd[6] = PosA7;
		this.posEnd[7] = PosA8;
		this.posEnd[8] = PosA1;
		this.posEnd[9] = PosA2;
		this.posEnd[10] = PosA3;
		this.posEnd[11] = PosA4;
		this.posEnd[12] = PosA5;
		this.posEnd[13] = PosA6;
		this.posEnd[14] = PosA7;
		this.posEnd[15] = PosA8;
		// Entry 0 is pinned to 0, so slot 0 starts at zero; each later key value appears twice, as
		// the end of one slot and the start of the next.
		this.posInfo[0] = 0.0f;
		this.posInfo[1] = this.posS1[0];
		this.posInfo[2] = this.posS1[0];
		this.posInfo[3] = this.posS1[1];
		this.posInfo[4] = this.posS1[1];
		this.posInfo[5] = this.posS1[2];
		this.posInfo[6] = this.posS1[2];
		this.posInfo[7] = this.posS1[3];
		this.posInfo[8] = this.posS1[3];
		this.posInfo[9] = this.posS2[0];
		this.posInfo[10] = this.posS2[0];
		this.posInfo[11] = this.posS2[1];
		this.posInfo[12] = this.posS2[1];
		this.posInfo[13] = this.posS2[2];
		this.posInfo[14] = this.posS2[2];
		this.posInfo[15] = this.posS2[3];
		// From here each pair is a key value followed by 1.0, the range for that key's self-paired
		// slot. For example, posInfo[20..21] is posS1[2] to 1.0 for slot 10, whose start and end
		// are PosA3.
		this.posInfo[16] = this.posS1[0];
		this.posInfo[17] = 1.0f;
		this.posInfo[18] = this.posS1[1];
		this.posInfo[19] = 1.0f;
		this.posInfo[20] = this.posS1[2];
		this.posInfo[21] = 1.0f;
		this.posInfo[22] = this.posS1[3];
		this.posInfo[23] = 1.0f;
		this.posInfo[24] = this.posS2[0];
		this.posInfo[25] = 1.0f;
		this.posInfo[26] = this.posS2[1];
		this.posInfo[27] = 1.0f;
		this.posInfo[28] = this.posS2[2];
		this.posInfo[29] = 1.0f;
		this.posInfo[30] = this.posS2[3];
		this.posInfo[31] = 1.0f;
		// Same fill-in, scaling, slot choice and table layout as the position block, applied to
		// the Rot uniforms.
		if(RotATime[1] <= 0.0) {
			RotATime[1] = (Time[0] - RotATime[0])/RotATime[2];
		}
		{
			final float div = 
				(RotAInfo[3] >= 2.0f)?
				Time[0]:
				1.0f
			;
			MuMFloatMath.divide(MuMFloatMath.vec4(RotA1[3], RotA2[3], RotA3[3], RotA4[3], rotS1), div, rotS1);
			MuMFloatMath.divide(MuMFloatMath.vec4(RotA5[3], RotA6[3], RotA7[3], RotA8[3], rotS2), div, rotS2);
			final int lidx0 = MuMFloatMath.maxi(rotS1[0], rotS1[1], rotS1[2], rotS1[3]);
			final int lidx1 = MuMFloatMath.maxi(rotS2[0], rotS2[1], rotS2[2], rotS2[3]);
			final int lidx = MuMFloatMath.maxi(rotS1[lidx0], rotS2[lidx1]);
			this.rotLI = (lidx*4+8) + ((0 != lidx)?lidx1:lidx0);
		}
		this.rotStart[0] = RotAInfo;
		this.rotStart[1] = RotA1;
		this.rotStart[2] = RotA2;
		this.rotStart[3] = RotA3;
		this.rotStart[4] = RotA4;
		this.rotStart[5] = RotA5;
		this.rotStart[6] = RotA6;
		this.rotStart[7] = RotA7;
		this.rotStart[8] = RotA1;
		this.rotStart[9] = RotA2;
		this.rotStart[10] = RotA3;
		this.rotStart[11] = RotA4;
		this.rotStart[12] = RotA5;
		this.rotStart[13] = RotA6;
		this.rotStart[14] = RotA7;
		this.rotStart[15] = RotA8;
		this.rotEnd[0] = RotA1;
		this.rotEnd[1] = RotA2;
		this.rotEnd[2] = RotA3;
		this.rotEnd[3] = RotA4;
		this.rotEnd[4] = RotA5;
		this.rotEnd[5] = RotA6;
		this.rotEnd[6] = RotA7;
		this.rotEnd[7] = RotA8;
		this.rotEnd[8] = RotA1;
		this.rotEnd[9] = RotA2;
		this.rotEnd[10] = RotA3;
		this.rotEnd[11] = RotA4;
		this.rotEnd[12] = RotA5;
		this.rotEnd[13] = RotA6;
		this.rotEnd[14] = RotA7;
		this.rotEnd[15] = RotA8;
		this.rotInfo[0] = 0.0f;
		this.rotInfo[1] = this.rotS1[0];
		this.rotInfo[2] = this.rotS1[0];
		this.rotInfo[3] = this.rotS1[1];
		this.rotInfo[4] = this.rotS1[1];
		this.rotInfo[5] = this.rotS1[2];
		this.rotInfo[6] = this.rotS1[2];
		this.rotInfo[7] = this.rotS1[3];
		this.rotInfo[8] = this.rotS1[3];
		this.rotInfo[9] = this.rotS2[0];
		this.rotInfo[10] = this.rotS2[0];
		this.rotInfo[11] = this.rotS2[1];
		this.rotInfo[12] = this.rotS2[1];
		this.rotInfo[13] = this.rotS2[2];
		this.rotInfo[14] = this.rotS2[2];
		this.rotInfo[15] = this.rotS2[3];
		this.rotInfo[16] = this.rotS1[0];
		this.rotInfo[17] = 1.0f;
		this.rotInfo[18] = this.rotS1[1];
		this.rotInfo[19] = 1.0f;
		this.rotInfo[20] = this.rotS1[2];
		this.rotInfo[21] = 1.0f;
		this.rotInfo[22] = this.rotS1[3];
		this.rotInfo[23] = 1.0f;
		this.rotInfo[24] = this.rotS2[0];
		this.rotInfo[25] = 1.0f;
		this.rotInfo[26] = this.rotS2[1];
		this.rotInfo[27] = 1.0f;
		this.rotInfo[28] = this.rotS2[2];
		this.rotInfo[29] = 1.0f;
		this.rotInfo[30] = this.rotS2[3];
		this.rotInfo[31] = 1.0f;
		// Same steps again for the Scl uniforms.
		if(SclATime[1] <= 0.0) {
			SclATime[1] = (Time[0] - SclATime[0])/SclATime[2];
		}
		{
			final float div = 
				(SclAInfo[3] >= 2.0f)?
				Time[0]:
				1.0f
			;
			MuMFloatMath.divide(MuMFloatMath.vec4(SclA1[3], SclA2[3], SclA3[3], SclA4[3], sclS1), div, sclS1);
			MuMFloatMath.divide(MuMFloatMath.vec4(SclA5[3], SclA6[3], SclA7[3], SclA8[3], sclS2), div, sclS2);
			final int lidx0 = MuMFloatMath.maxi(sclS1[0], sclS1[1], sclS1[2], sclS1[3]);
			final int lidx1 = MuMFloatMath.maxi(sclS2[0], sclS2[1], sclS2[2], sclS2[3]);
			final int lidx = MuMFloatMath.maxi(sclS1[lidx0], sclS2[lidx1]);
			this.sclLI = (lidx*4+8) + ((0 != lidx)?lidx1:lidx0);
		}
		this.sclStart[0] = SclAInfo;
		this.sclStart[1] = SclA1;
		this.sclStart[2] = SclA2;
		this.sclStart[3] = SclA3;
		this.sclStart[4] = SclA4;
		this.sclStart[5] = SclA5;
		this.sclStart[6] = SclA6;
		this.sclStart[7] = SclA7;
		this.sclStart[8] = SclA1;
		this.sclStart[9] = SclA2;
		this.sclStart[10] = SclA3;
		this.sclStart[11] = SclA4;
		this.sclStart[12] = SclA5;
		this.sclStart[13] = SclA6;
		this.sclStart[14] = SclA7;
		this.sclStart[15] = SclA8;
		this.sclEnd[0] = SclA1;
		this.sclEnd[1] = SclA2;
		this.sclEnd[2] = SclA3;
		this.sclEnd[3] = SclA4;
		this.sclEnd[4] = SclA5;
		this.sclEnd[5] = SclA6;
		this.sclEnd[6] = SclA7;
		this.sclEnd[7] = SclA8;
		this.sclEnd[8] = SclA1;
		this.sclEnd[9] = SclA2;
		this.sclEnd[10] = SclA3;
		this.sclEnd[11] = SclA4;
		this.sclEnd[12] = SclA5;
		this.sclEnd[13] = SclA6;
		this.sclEnd[14] = SclA7;
		this.sclEnd[15] = SclA8;
		this.sclInfo[0] = 0.0f;
		this.sclInfo[1] = this.sclS1[0];
		this.sclInfo[2] = this.sclS1[0];
		this.sclInfo[3] = this.sclS1[1];
		this.sclInfo[4] = this.sclS1[1];
		this.sclInfo[5] = this.sclS1[2];
		this.sclInfo[6] = this.sclS1[2];
		this.sclInfo[7] = this.sclS1[3];
		this.sclInfo[8] = this.sclS1[3];
		this.sclInfo[9] = this.sclS2[0];
		this.sclInfo[10] = this.sclS2[0];
		this.sclInfo[11] = this.sclS2[1];
		this.sclInfo[12] = this.sclS2[1];
		this.sclInfo[13] = this.sclS2[2];
		this.sclInfo[14] = this.sclS2[2];
		this.sclInfo[15] = this.sclS2[3];
		this.sclInfo[16] = this.sclS1[0];
		this.sclInfo[17] = 1.0f;
		this.sclInfo[18] = this.sclS1[1];
		this.sclInfo[19] = 1.0f;
		this.sclInfo[20] = this.sclS1[2];
		this.sclInfo[21] = 1.0f;
		this.sclInfo[22] = this.sclS1[3];
		this.sclInfo[23] = 1.0f;
		this.sclInfo[24] = this.sclS2[0];
		this.sclInfo[25] = 1.0f;
		this.sclInfo[26] = this.sclS2[1];
		this.sclInfo[27] = 1.0f;
		this.sclInfo[28] = this.sclS2[2];
		this.sclInfo[29] = 1.0f;
		this.sclInfo[30] = this.sclS2[3];
		this.sclInfo[31] = 1.0f;
		if(TexATime[1] <= 0.0) {
			TexATime[1] = (Time[0] - TexATime[0])/TexATime[2];
		}
		{
			// The texture mode comes from TexAInfo[2], not index 3, and divides by Time[0] for
			// values in [2,3) or at or above 4. For example, 2.5 and 4.0 divide, while 1.0 and 3.5
			// do not.
			final float div = 
				(
					(
						(TexAInfo[2] >= 2.0f)&&(TexAInfo[2] < 3.0f)
					)||(
						TexAInfo[2] >= 4.0f
					)
				)?
				Time[0]:
				1.0f
			;
			// Scaled values come from component 2 of TexA1..TexA8, not component 3 as in the other
			// channels.
			MuMFloatMath.divide(MuMFloatMath.vec4(TexA1[2], TexA2[2], TexA3[2], TexA4[2], uvS1), div, uvS1);
			MuMFloatMath.divide(MuMFloatMath.vec4(TexA5[2], TexA6[2], TexA7[2], TexA8[2], uvS2), div, uvS2);
			final int lidx0 = MuMFloatMath.maxi(uvS1[0], uvS1[1], uvS1[2], uvS1[3]);
			final int lidx1 = MuMFloatMath.maxi(uvS2[0], uvS2[1], uvS2[2], uvS2[3]);
			final int lidx = MuMFloatMath.maxi(uvS1[lidx0], uvS2[lidx1]);
			this.uvLI = (lidx*4+8) + ((0 != lidx)?lidx1:lidx0);
		}
		MuMFloatMath.floor(TexAInfo, this.texCnt);
		// A mode below 3 fills taSE, otherwise usSE. Combined with the divisor rule this gives
		// four cases: below 2, taSE unscaled; [2,3), taSE scaled; [3,4), usSE unscaled; 4 and
		// above, usSE scaled.
		if(TexAInfo[2] < 3.0) {
			// Math.floor works in double and the result is narrowed back to float, so 2.7 becomes
			// 2.0 and -0.5 becomes -1.0.
			this.taSE[0] = (float)(Math.floor(TexA1[0]));
			this.taSE[1] = (float)(Math.floor(TexA1[1]));
			this.taSE[2] = (float)(Math.floor(TexA2[0]));
			this.taSE[3] = (float)(Math.floor(TexA2[1]));
			this.taSE[4] = (float)(Math.floor(TexA3[0]));
			this.taSE[5] = (float)(Math.floor(TexA3[1]));
			this.taSE[6] = (float)(Math.floor(TexA4[0]));
			this.taSE[7] = (float)(Math.floor(TexA4[1]));
			this.taSE[8] = (float)(Math.floor(TexA5[0]));
			this.taSE[9] = (float)(Math.floor(TexA5[1]));
			this.taSE[10] = (float)(Math.floor(TexA6[0]));
			this.taSE[11] = (float)(Math.floor(TexA6[1]));
			this.taSE[12] = (float)(Math.floor(TexA7[0]));
			this.taSE[13] = (float)(Math.floor(TexA7[1]));
			this.taSE[14] = (float)(Math.floor(TexA8[0]));
			this.taSE[15] = (float)(Math.floor(TexA8[1]));
			// The second half repeats the first, so slots 8..15 read the same key as slots 0..7.
			this.taSE[16] = (float)(Math.floor(TexA1[0]));
			this.taSE[17] = (float)(Math.floor(TexA1[1]));
			this.taSE[18] = (float)(Math.floor(TexA2[0]));
			this.taSE[19] = (float)(Math.floor(TexA2[1]));
			this.taSE[20] = (float)(Math.floor(TexA3[0]));
			this.taSE[21] = (float)(Math.floor(TexA3[1]));
			this.taSE[22] = (float)(Math.floor(TexA4[0]));
			this.taSE[23] = (float)(Math.floor(TexA4[1]));
			this.taSE[24] = (float)(Math.floor(TexA5[0]));
			this.taSE[25] = (float)(Math.floor(TexA5[1]));
			this.taSE[26] = (float)(Math.floor(TexA6[0]));
			this.taSE[27] = (float)(Math.floor(TexA6[1]));
			this.taSE[28] = (float)(Math.floor(TexA7[0]));
			this.taSE[29] = (float)(Math.floor(TexA7[1]));
			this.taSE[30] = (float)(Math.floor(TexA8[0]));
			this.taSE[31] = (float)(Math.floor(TexA8[1]));
		} else {
			// These values are not floored, and the first start is TexAInfo's components 0 and 1,
			// mirroring posStart[0].
			this.usSE[0] = TexAInfo[0];
			this.usSE[1] = TexAInfo[1];
			this.usSE[2] = TexA1[0];
			this.usSE[3] = TexA1[1];
			this.usSE[4] = TexA1[0];
			this.usSE[5] = TexA1[1];
			this.usSE[6] = TexA2[0];
			this.usSE[7] = TexA2[1];
			this.usSE[8] = TexA2[0];
			this.usSE[9] = TexA2[1];
			this.usSE[10] = TexA3[0];
			this.usSE[11] = TexA3[1];
			this.usSE[12] = TexA3[0];
			this.usSE[13] = TexA3[1];
			this.usSE[14] = TexA4[0];
			this.usSE[15] = TexA4[1];
			this.usSE[16] = TexA4[0];
			this.usSE[17] = TexA4[1];
			this.usSE[18] = TexA5[0];
			this.usSE[19] = TexA5[1];
			this.usSE[20] = TexA5[0];
			this.usSE[21] = TexA5[1];
			this.usSE[22] = TexA6[0];
			this.usSE[23] = TexA6[1];
			this.usSE[24] = TexA6[0];
			this.usSE[25] = TexA6[1];
			this.usSE[26] = TexA7[0];
			this.usSE[27] = TexA7[1];
			this.usSE[28] = TexA7[0];
			this.usSE[29] = TexA7[1];
			this.usSE[30] = TexA8[0];
			this.usSE[31] = TexA8[1];
			this.usSE[32] = TexA1[0];
			this.usSE[33] = TexA1[1];
			this.usSE[34] = TexA1[0];
			this.usSE[35] = TexA1[1];
			this.usSE[36] = TexA2[0];
			this.usSE[37] = TexA2[1];
			this.usSE[38] = TexA2[0];
			this.usSE[39] = TexA2[1];
			this.usSE[40] = TexA3[0];
			this.usSE[41] = TexA3[1];
			this.usSE[42] = TexA3[0];
			this.usSE[43] = TexA3[1];
			this.usSE[44] = TexA4[0];
			this.usSE[45] = TexA4[1];
			this.usSE[46] = TexA4[0];
			this.usSE[47] = TexA4[1];
			this.usSE[48] = TexA5[0];
			this.usSE[49] = TexA5[1];
			this.usSE[50] = TexA5[0];
			this.usSE[51] = TexA5[1];
			this.usSE[52] = TexA6[0];
			this.usSE[53] = TexA6[1];
			this.usSE[54] = TexA6[0];
			this.usSE[55] = TexA6[1];
			this.usSE[56] = TexA7[0];
			this.usSE[57] = TexA7[1];
			this.usSE[58] = TexA7[0];
			this.usSE[59] = TexA7[1];
			this.usSE[60] = TexA8[0];
			this.usSE[61] = TexA8[1];
			this.usSE[62] = TexA8[0];
			this.usSE[63] = TexA8[1];
		}
		// Filled after both branches, so it is set in every mode; its layout matches posInfo.
		this.uvInfo[0] = 0.0f;
		this.uvInfo[1] = this.uvS1[0];
		this.uvInfo[2] = this.uvS1[0];
		this.uvInfo[3] = this.uvS1[1];
		this.uvInfo[4] = this.uvS1[1];
		this.uvInfo[5] = this.uvS1[2];
		this.uvInfo[6] = this.uvS1[2];
		this.uvInfo[7] = this.uvS1[3];
		this.uvInfo[8] = this.uvS1[3];
		this.uvInfo[9] = this.uvS2[0];
		this.uvInfo[10] = this.uvS2[0];
		this.uvInfo[11] = this.uvS2[1];
		this.uvInfo[12] = this.uvS2[1];
		this.uvInfo[13] = this.uvS2[2];
		this.uvInfo[14] = this.uvS2[2];
		this.uvInfo[15] = this.uvS2[3];
		this.uvInfo[16] = this.uvS1[0];
		this.uvInfo[17] = 1.0f;
		this.uvInfo[18] = this.uvS1[1];
		this.uvInfo[19] = 1.0f;
		this.uvInfo[20] = this.uvS1[2];
		this.uvInfo[21] = 1.0f;
		this.uvInfo[22] = this.uvS1[3];
		this.uvInfo[23] = 1.0f;
		this.uvInfo[24] = this.uvS2[0];
		this.uvInfo[25] = 1.0f;
		this.uvInfo[26] = this.uvS2[1];
		this.uvInfo[27] = 1.0f;
		this.uvInfo[28] = this.uvS2[2];
		this.uvInfo[29] = 1.0f;
		this.uvInfo[30] = this.uvS2[3];
		this.uvInfo[31] = 1.0f;
	}
}
