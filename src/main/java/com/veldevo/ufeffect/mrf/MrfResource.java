/*
 * Holds the pass and uniform data of one resource, filled once by three abstract fetch methods
 * that a subclass implements, and serves it through the accessor interface. initialize() first
 * gets pass ids, MuM names and uniform counts, then each pass's uniform names (also building a
 * name-to-index map per pass), then a flat list of (pass, uniform) pairs, and fetches every size
 * and value in one call. Values use a fixed stride of four floats per uniform, with sizes giving
 * how many are valid. All getters except getResourceID and getPassesNum read arrays that stay null
 * until initialize() has run.
 */
package com.veldevo.ufeffect.mrf;

import com.veldevo.mum.engine.MrfResourceAccessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MrfResource implements MrfResourceAccessor {

    private final int resourceID;
    private final int passesNum;

    private String[] passIds;
    private String[] mums;
    private int[] uniformsNums;
    private String[][] uniformNames;
    /**
     * Flat (pass, uniform) pairs in pass order: uniform k sits at 2k and 2k+1, its size at
     * sizes[k] and its values at values[4k] onward.
     */
    private int[] passUniformIndices;
    private int[] sizes;
    /**
     * Four float slots per uniform; only the first sizes[k] of each group are copied out by the
     * getters.
     */
    private float[] values;
    private List<Map<String, Integer>> uniformMaps;

    protected MrfResource(final int resourceID, final int passesNum) {
        this.resourceID = resourceID;
        this.passesNum = passesNum;
    }

    public int getResourceID() {
        return resourceID;
    }

    public void initialize() {
        // passIds doubles as the initialised flag, so repeated calls return early and keep the
        // first data.
        if (passIds != null) {
            return;
        }

        passIds = new String[passesNum];
        mums = new String[passesNum];
        uniformsNums = new int[passesNum];

        // The subclass fills all three arrays, each sized passesNum.
        getPassesInfo(resourceID, passIds, mums, uniformsNums);

        uniformNames = new String[passesNum][];

        uniformMaps = new ArrayList<>(passesNum);

        int uniformsNumTotal = 0;

        for (int i = 0; i < passesNum; i++) {
            uniformsNumTotal += uniformsNums[i];

            uniformNames[i] = new String[uniformsNums[i]];
            HashMap<String, Integer> uniformMap = new HashMap<>(uniformsNums[i]);
            uniformMaps.add(uniformMap);

            // The subclass fills an array already sized to the pass's count; if a name repeats,
            // the map keeps the later index.
            getUniformNames(resourceID, i, uniformNames[i]);
            for (int j = 0; j < uniformNames[i].length; j++) {
                uniformMap.put(uniformNames[i][j], j);
            }
        }

        // Example: passes with 2 and 3 uniforms give a total of 5, so 10 index ints, 5 sizes and
        // 20 floats.
        passUniformIndices = new int[uniformsNumTotal * 2];
        sizes = new int[uniformsNumTotal];
        values = new float[uniformsNumTotal * 4];

        // For that example the pairs come out as (0,0),(0,1),(1,0),(1,1),(1,2).
        for (int i = 0, offset = 0; i < passesNum; i++) {
            for (int j = 0; j < uniformsNums[i]; j++) {
                passUniformIndices[offset] = i;
                passUniformIndices[offset + 1] = j;
                offset += 2;
            }
        }

        getUniformSizesAndValues(resourceID, passUniformIndices, sizes, values);
    }

    protected abstract void getPassesInfo(int resourceID, String[] passIds, String[] mums, int[] uniformsNums);

    protected abstract void getUniformNames(int resourceID, int passIdx, String[] uniformNames);

    protected abstract void getUniformSizesAndValues(int resourceID, int[] passUniformIndices, int[] sizes, float[] values);

    @Override
    public int getPassesNum() {
        return passesNum;
    }

    @Override
    public String getMuM(final int passIdx) {
        return mums[passIdx];
    }

    @Override
    public String getPassId(final int passIdx) {
        return passIds[passIdx];
    }

    @Override
    public String[] getPassIds() {
        return passIds;
    }

    @Override
    public int getUniformsNum(final int passIdx) {
        return uniformsNums[passIdx];
    }

    @Override
    public String getUniformName(final int passIdx, final int uniformIdx) {
        return uniformNames[passIdx][uniformIdx];
    }

    @Override
    public String[] getUniformNames(final int passIdx) {
        return uniformNames[passIdx];
    }

    @Override
    public Map<String, Integer> getUniformMap(final int passIdx) {
        return uniformMaps.get(passIdx);
    }

    @Override
    public float[] getUniformValues(final int passIdx, final int uniformIdx) {
        // Linear scan over all uniforms; returns null when no pair matches, otherwise a new array
        // of sizes[k] floats copied from offset 4k.
        float[] v = null;
        for (int sOffset = 0, puiOffset = 0, vOffset = 0; sOffset < sizes.length; sOffset++, puiOffset += 2, vOffset += 4) {
            if (passUniformIndices[puiOffset] == passIdx && passUniformIndices[puiOffset + 1] == uniformIdx) {
                v = new float[sizes[sOffset]];
                System.arraycopy(values, vOffset, v, 0, sizes[sOffset]);
                break;
            }
        }
        return v;
    }

    @Override
    public void getUniformSizesAndValues(final int[] passUniformIndices, final int[] sizes, final float[] values) {
        // Fills the caller's arrays in the same layout: for each requested pair k it writes the
        // size at k and values at 4k. A pair not found leaves those slots untouched. The loop runs
        // sizes.length times, so the index array needs 2*sizes.length ints and values
        // 4*sizes.length floats.
        for (int sOffset = 0, puiOffset = 0, vOffset = 0; sOffset < sizes.length; sOffset++, puiOffset += 2, vOffset += 4) {
            final int passIdx = passUniformIndices[puiOffset];
            final int uniformIdx = passUniformIndices[puiOffset + 1];

            if (sizes.length > 0) {
                for (int tsOffset = 0, tpuiOffset = 0, tvOffset = 0; tsOffset < this.sizes.length; tsOffset++, tpuiOffset += 2, tvOffset += 4) {
                    if (this.passUniformIndices[tpuiOffset] == passIdx && this.passUniformIndices[tpuiOffset + 1] == uniformIdx) {
                        sizes[sOffset] = this.sizes[tsOffset];
                        System.arraycopy(this.values, tvOffset, values, vOffset, this.sizes[tsOffset]);
                        break;
                    }
                }
            }
        }
    }
}
