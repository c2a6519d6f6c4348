/*
 * Stateless static float helpers for trigonometry, floor and fractional part, clamping, linear
 * interpolation, dot and cross products, lengths and distances, index of the largest value,
 * threshold banding, element-wise arithmetic and copying values into vectors. Each array-returning
 * method writes into the caller's outValues array and returns that same array, so nothing is
 * allocated and calls can be nested. The caller owns that buffer and must size it. Looping
 * variants run over outValues.length, so every input array must be at least that long.
 */
package com.veldevo.ufeffect.mum;

/*****************************************
 * クラスは独立的です。This class is independent.
 *****************************************/

public class MuMFloatMath {

    /**
     * Angles are in radians; Math.cos works in double and the result is narrowed to float. Only
     * slots 0 and 1 are written, so a longer outValues keeps its other entries.
     */
    public static float[] cos(float angle1, float angle2, float[] outValues){

        outValues[0] = (float)Math.cos(angle1);
        outValues[1] = (float)Math.cos(angle2);

        return outValues;
    }

    public static float[] cos(float angle1, float angle2, float angle3, float[] outValues){

        outValues[0] = (float)Math.cos(angle1);
        outValues[1] = (float)Math.cos(angle2);
        outValues[2] = (float)Math.cos(angle3);

        return outValues;
    }

    public static float[] cos(float angle1, float angle2, float angle3, float angle4, float[] outValues){

        outValues[0] = (float)Math.cos(angle1);
        outValues[1] = (float)Math.cos(angle2);
        outValues[2] = (float)Math.cos(angle3);
        outValues[3] = (float)Math.cos(angle4);

        return outValues;
    }

    /**
     * The loop bound comes from outValues, so extra angles are ignored and a shorter angles array
     * throws ArrayIndexOutOfBoundsException. Passing the same array as both arguments works,
     * because each slot is read before it is written.
     */
    public static float[] cos(float[] angles, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = (float)Math.cos(angles[i]);
        }

        return outValues;
    }

    /**
     * Applies the upper bound first, then the lower. For clamp(1.5, 0, 1), min gives 1 and max
     * gives 1. If minVal exceeds maxVal, minVal wins: clamp(5, 3, 1) gives 3. A NaN x stays NaN.
     */
    public static float clamp(float x, float minVal, float maxVal){

        return Math.max(minVal, Math.min(maxVal, x));
    }

    /**
     * Right-handed cross product: (1,0,0) x (0,1,0) gives (0*0-0*1, 0*0-1*0, 1*1-0*0) = (0,0,1).
     */
    public static float[] cross(float x1, float y1, float z1,
                                float x2, float y2, float z2, float[] outValues){

        outValues[0] = y1 * z2 - z1 * y2;
        outValues[1] = z1 * x2 - x1 * z2;
        outValues[2] = x1 * y2 - y1 * x2;

        return outValues;
    }

    /**
     * outValues must not be val1 or val2. Slot 0 is written before the next two lines read index 0
     * again, and slot 1 is written before the last line reads it.
     */
    public static float[] cross(float[] val1, float[] val2, float[] outValues){

        outValues[0] = val1[1] * val2[2] - val1[2] * val2[1];
        outValues[1] = val1[2] * val2[0] - val1[0] * val2[2];
        outValues[2] = val1[0] * val2[1] - val1[1] * val2[0];

        return outValues;
    }

    /**
     * Euclidean distance. For (0,0) to (3,4), dx=3 and dy=4, so the result is sqrt(25) = 5.
     */
    public static float distance(float x1, float y1, float x2, float y2){

        float dx = x2 - x1;
        float dy = y2 - y1;

        return (float)Math.sqrt((dx * dx) + (dy * dy));
    }

    public static float distance(float x1, float y1, float z1,
                                 float x2, float y2, float z2){

        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;

        return (float)Math.sqrt((dx * dx) + (dy * dy) +(dz * dz));
    }

    /**
     * The result is zero for perpendicular vectors and negative when they point more than ninety
     * degrees apart.
     */
    public static float dot(float x1, float y1, float x2, float y2){

        return (x1 * x2) + (y1 * y2);
    }

    public static float dot(float x1, float y1, float z1, float x2, float y2, float z2){

        return (x1 * x2) + (y1 * y2) + (z1 * z2);
    }

    /**
     * Math.floor rounds toward negative infinity, so -1.5 becomes -2, not -1.
     */
    public static float[] floor(float value1, float value2, float[] outValues){

        outValues[0] = (float)Math.floor(value1);
        outValues[1] = (float)Math.floor(value2);

        return outValues;
    }

    public static float[] floor(float value1, float value2, float value3, float[] outValues){

        outValues[0] = (float)Math.floor(value1);
        outValues[1] = (float)Math.floor(value2);
        outValues[2] = (float)Math.floor(value3);

        return outValues;
    }

    public static float[] floor(float value1, float value2, float value3, float value4, float[] outValues){

        outValues[0] = (float)Math.floor(value1);
        outValues[1] = (float)Math.floor(value2);
        outValues[2] = (float)Math.floor(value3);
        outValues[3] = (float)Math.floor(value4);

        return outValues;
    }

    public static float[] floor(float[] values, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = (float)Math.floor(values[i]);
        }

        return outValues;
    }

    /**
     * The result is measured from the floor, so negative inputs wrap upward: -1.25 - (-2) = 0.75.
     * For very small negative inputs the float subtraction can round to exactly 1.0.
     */
    public static float fract(float value){

        return value - (float)Math.floor(value);
    }

    public static float[] fract(float value1, float value2, float[] outValues){

        outValues[0] = value1 - (float)Math.floor(value1);
        outValues[1] = value2 - (float)Math.floor(value2);

        return outValues;
    }

    public static float[] fract(float value1, float value2, float value3, float[] outValues){

        outValues[0] = value1 - (float)Math.floor(value1);
        outValues[1] = value2 - (float)Math.floor(value2);
        outValues[2] = value3 - (float)Math.floor(value3);

        return outValues;
    }

    public static float[] fract(float value1, float value2, float value3, float value4, float[] outValues){

        outValues[0] = value1 - (float)Math.floor(value1);
        outValues[1] = value2 - (float)Math.floor(value2);
        outValues[2] = value3 - (float)Math.floor(value3);
        outValues[3] = value4 - (float)Math.floor(value4);

        return outValues;
    }

    public static float[] fract(float[] values, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = values[i] - (float)Math.floor(values[i]);
        }

        return outValues;
    }

    /**
     * Square root of the vector's dot product with itself. (3,4) gives sqrt(9+16) = 5.
     */
    public static float length(float x, float y){

        return (float)Math.sqrt(dot(x, y, x, y));
    }

    public static float length(float x, float y, float z){

        return (float)Math.sqrt(dot(x, y, z, x, y, z));
    }

    /**
     * ２つの値を比較し、最大の値を持つ変数のインデックスを返します。
     *
     * @param value1 比較する値１
     * @param value2 比較する値２
     * @return  インデックス
     */
    public static int maxi(float value1, float value2){

        // The comparison is strict, so ties and NaN comparisons return 1. maxi(2, 2) is 1.
        return value1 > value2 ? 0 : 1;
    }

    /**
     * ３つの値を比較し、最大の値を持つ変数のインデックスを返します。
     *
     * @param value1 比較する値１
     * @param value2 比較する値２
     * @param value3 比較する値３
     * @return  インデックス
     */
    public static int maxi(float value1, float value2, float value3){

        // Ties go to the later index: (5,7,7) gives max 7, and 7 > 7 is false, so the result is 2.
        // For (9,3,4), 9 > 4 passes and maxi(9,3) gives 0.
        return Math.max(value1, value2) > value3 ? maxi(value1, value2) : 2;
    }

    /**
     * ４つの値を比較し、最大の値を持つ変数のインデックスを返します。
     *
     * @param value1 比較する値１
     * @param value2 比較する値２
     * @param value3 比較する値３
     * @param value4 比較する値４
     * @return  インデックス
     */
    public static int maxi(float value1, float value2, float value3, float value4){

        // Compares the larger value of each pair, then picks within the winning pair, adding 2 for
        // the second pair. (1,8,8,2) gives 8 > 8 false, so the result is 2 + maxi(8,2) = 2 + 0 =
        // 2. Ties between pairs go to the second pair.
        return Math.max(value1, value2) > Math.max(value3, value4) ?
                maxi(value1, value2) : 2 + maxi(value3, value4);
    }

    /**
     * The ratio is clamped to [0,1], so there is no extrapolation. mix(10, 20, 0.25) = 10*0.75 +
     * 20*0.25 = 12.5, and a ratio of 1.5 gives 20. The weighted form returns value2 exactly at
     * ratio 1 and value1 exactly at ratio 0.
     */
    public static float mix(float value1, float value2, float ratio){

        float finalRatio = clamp(ratio, 0.0f, 1.0f);
        float invRatio = 1.0f - finalRatio;

        return (value1 * invRatio) + (value2 * finalRatio);
    }

    public static float[] mix(float x1, float y1, float x2, float y2,
                              float ratio, float[] outValues){

        float finalRatio = clamp(ratio, 0.0f, 1.0f);
        float invRatio = 1.0f - finalRatio;

        outValues[0] = (x1 * invRatio) + (x2 * finalRatio);
        outValues[1] = (y1 * invRatio) + (y2 * finalRatio);

        return outValues;
    }

    public static float[] mix(float x1, float y1, float z1, float x2, float y2, float z2, float ratio,
                              float[] outValues){

        float finalRatio = clamp(ratio, 0.0f, 1.0f);
        float invRatio = 1.0f - finalRatio;

        outValues[0] = (x1 * invRatio) + (x2 * finalRatio);
        outValues[1] = (y1 * invRatio) + (y2 * finalRatio);
        outValues[2] = (z1 * invRatio) + (z2 * finalRatio);

        return outValues;
    }

    public static float[] mix(float x1, float y1, float z1,  float w1,
                              float x2, float y2, float z2, float w2, float ratio,
                              float[] outValues){

        float finalRatio = clamp(ratio, 0.0f, 1.0f);
        float invRatio = 1.0f - finalRatio;

        outValues[0] = (x1 * invRatio) + (x2 * finalRatio);
        outValues[1] = (y1 * invRatio) + (y2 * finalRatio);
        outValues[2] = (z1 * invRatio) + (z2 * finalRatio);
        outValues[3] = (w1 * invRatio) + (w2 * finalRatio);

        return outValues;
    }

    /**
     * Same clamped blend per element over outValues.length. outValues may be the same array as
     * val1 or val2.
     */
    public static float[] mix(float[] val1, float[] val2, float ratio, float[] outValues){

        float finalRatio = clamp(ratio, 0.0f, 1.0f);
        float invRatio = 1.0f - finalRatio;

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = (val1[i] * invRatio) + (val2[i] * finalRatio);
        }

        return outValues;
    }

    /**
     * Returns how many thresholds the value has reached, from 0 to 4, assuming ascending
     * thresholds. With 0.2, 0.4, 0.6, 0.8 and value 0.5, the first test below is value < 0.6,
     * giving 2. A value equal to a threshold falls into the upper band, so 0.4 gives 2. NaN fails
     * every test and gives 4.
     */
    public static int region(float region1, float region2, float region3, float region4, float value){

        return value < region1 ?
                0
                : value < region2 ?
                1
                :value < region3 ?
                2
                : value < region4 ?
                3
                : 4;
    }

    /**
     * Reads only regions[0..3], so the array needs at least four entries. Any further entries are
     * ignored.
     */
    public static int region(float[] regions, float value){

        return value < regions[0] ?
                0
                : value < regions[1] ?
                1
                :value < regions[2] ?
                2
                : value < regions[3] ?
                3
                : 4;
    }

    /**
     * Works like the cos overloads: radians in, double result narrowed to float, only slots 0 and
     * 1 written.
     */
    public static float[] sin(float angle1, float angle2, float[] outValues){

        outValues[0] = (float)Math.sin(angle1);
        outValues[1] = (float)Math.sin(angle2);

        return outValues;
    }

    public static float[] sin(float angle1, float angle2, float angle3, float[] outValues){

        outValues[0] = (float)Math.sin(angle1);
        outValues[1] = (float)Math.sin(angle2);
        outValues[2] = (float)Math.sin(angle3);

        return outValues;
    }

    public static float[] sin(float angle1, float angle2, float angle3, float angle4, float[] outValues){

        outValues[0] = (float)Math.sin(angle1);
        outValues[1] = (float)Math.sin(angle2);
        outValues[2] = (float)Math.sin(angle3);
        outValues[3] = (float)Math.sin(angle4);

        return outValues;
    }

    public static float[] sin(float[] angles, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = (float)Math.sin(angles[i]);
        }

        return outValues;
    }

    /**
     * Adds the scalar to each element. outValues may alias val1.
     */
    public static float[] add(float[] val1, float val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] + val2;
        }

        return outValues;
    }

    /**
     * Same as the other scalar add; addition is commutative, so operand order does not change the
     * result.
     */
    public static float[] add(float val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val2[i] + val1;
        }

        return outValues;
    }

    public static float[] add(float[] val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] + val2[i];
        }

        return outValues;
    }

    public static float[] subtract(float[] val1, float val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] - val2;
        }

        return outValues;
    }

    /**
     * The scalar is the minuend here, so order matters: 1 minus [0.25, 3] gives [0.75, -2].
     */
    public static float[] subtract(float val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1 - val2[i];
        }

        return outValues;
    }

    public static float[] subtract(float[] val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] - val2[i];
        }

        return outValues;
    }

    public static float[] multiply(float[] val1, float val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] * val2;
        }

        return outValues;
    }

    public static float[] multiply(float val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val2[i] * val1;
        }

        return outValues;
    }

    public static float[] multiply(float[] val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] * val2[i];
        }

        return outValues;
    }

    /**
     * Float division never throws: x/0 gives positive or negative Infinity, and 0/0 gives NaN.
     */
    public static float[] divide(float[] val1, float val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] / val2;
        }

        return outValues;
    }

    /**
     * The scalar is the dividend, so any zero element in val2 yields Infinity or NaN in that slot.
     */
    public static float[] divide(float val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1 / val2[i];
        }

        return outValues;
    }

    public static float[] divide(float[] val1, float[] val2, float[] outValues){

        for(int i = 0; i < outValues.length; i++){
            outValues[i] = val1[i] / val2[i];
        }

        return outValues;
    }

    /**
     * Copies two scalars into outValues and returns it for nesting in other calls.
     */
    public static float[] vec2(float val1, float val2, float[] outValues){

        outValues[0] = val1;
        outValues[1] = val2;

        return outValues;
    }

    /**
     * Copies only the first two elements, so val1 may be longer, for example when taking x and y
     * from a four-element array.
     */
    public static float[] vec2(float[] val1, float[] outValues){

        outValues[0] = val1[0];
        outValues[1] = val1[1];

        return outValues;
    }

    public static float[] vec3(float val1, float val2, float val3, float[] outValues){

        outValues[0] = val1;
        outValues[1] = val2;
        outValues[2] = val3;

        return outValues;
    }

    /**
     * Copies the first three elements; val1 needs at least three.
     */
    public static float[] vec3(float[] val1, float[] outValues){

        outValues[0] = val1[0];
        outValues[1] = val1[1];
        outValues[2] = val1[2];

        return outValues;
    }

    public static float[] vec4(float val1, float val2, float val3, float val4, float[] outValues){

        outValues[0] = val1;
        outValues[1] = val2;
        outValues[2] = val3;
        outValues[3] = val4;

        return outValues;
    }

    /**
     * Copies four elements; val1 needs at least four.
     */
    public static float[] vec4(float[] val1, float[] outValues){

        outValues[0] = val1[0];
        outValues[1] = val1[1];
        outValues[2] = val1[2];
        outValues[3] = val1[3];

        return outValues;
    }

    /**
     * Takes the first three elements of val1 and sets the fourth slot to val2, for example turning
     * a three-element array plus w into four values.
     */
    public static float[] vec4(float[] val1, float val2, float[] outValues){

        outValues[0] = val1[0];
        outValues[1] = val1[1];
        outValues[2] = val1[2];
        outValues[3] = val2;

        return outValues;
    }
}
