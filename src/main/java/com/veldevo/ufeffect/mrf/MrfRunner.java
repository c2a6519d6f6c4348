/*
 * Runs the per-pass animation programs of one MrfResource and sends their combined output to two
 * abstract sinks. initialize() initialises the resource, builds one PMuMRunner per pass from that
 * pass's MuM name, joins every runner's pass/uniform index array and reports it once through
 * setUniformInfo. update() gives each runner the time and color, runs it, joins their values in
 * the same runner order and hands them to setUniformValues. initialize() must run before update().
 */
package com.veldevo.ufeffect.mrf;

import com.veldevo.mum.engine.PMuMRunner;
import com.veldevo.ufeffect.mum.BasicMuM;

public abstract class MrfRunner {

    private final MrfResource resource;

    private PMuMRunner[] runners;

    private int[] concatenatedPassUniformIndices;
    private float[] concatenatedValues;

    protected MrfRunner(final MrfResource resource) {
        this.resource = resource;
    }

    public void initialize() {
        resource.initialize();

        runners = new PMuMRunner[resource.getPassesNum()];

        for (int i = 0; i < runners.length; i++) {
            // Each pass's MuM name must be one that BasicMuM.parse knows; otherwise parse returns
            // null and this chained call throws.
            runners[i] = new PMuMRunner(resource, i, BasicMuM.parse(resource.getMuM(i)).createMuM(resource, i));
        }

        int puiSize = 0;
        for (final PMuMRunner runner : runners) {
            puiSize += runner.getPassUniformIndices().length;
        }

        concatenatedPassUniformIndices = new int[puiSize];
        // Sized at two floats per index entry; concatenateValues assumes the runners' value arrays
        // fit in it together.
        concatenatedValues = new float[puiSize * 2];

        // Runners are joined in array order here and in concatenateValues, so value positions line
        // up with the index pairs.
        concatenatePassUniformIndices();

        setUniformInfo(resource.getResourceID(), concatenatedPassUniformIndices);
    }

    private void concatenatePassUniformIndices() {
        int nowPos = 0;
        for (final PMuMRunner runner : runners) {
            final int[] passUniformIndices = runner.getPassUniformIndices();
            System.arraycopy(passUniformIndices, 0, concatenatedPassUniformIndices, nowPos, passUniformIndices.length);
            nowPos += passUniformIndices.length;
        }
    }

    public void update(final int elapsed, final int length, final float r, final float g, final float b, final float a, final int mrfUniform) {
        double ratio;
        // Length zero or below gives ratio 0 and avoids dividing by zero; elapsed 250 of length
        // 1000 gives 0.25.
        if (length > 0) {
            ratio = (double) elapsed / length;
        } else {
            ratio = 0d;
        }

        // Every runner gets the same time and color before it runs.
        for (final PMuMRunner runner : runners) {
            runner.setAnimationTimeInfo(length, elapsed, ratio);
            runner.setColor(r, g, b, a);
            runner.run();
        }

        concatenateValues();
        setUniformValues(mrfUniform, concatenatedValues);
    }

    private void concatenateValues() {
        int nowPos = 0;
        for (final PMuMRunner runner : runners) {
            final float[] values = runner.getValues();
            System.arraycopy(values, 0, concatenatedValues, nowPos, values.length);
            nowPos += values.length;
        }
    }

    protected abstract void setUniformInfo(final int resourceID, final int[] concatenatedPassUniformIndices);

    protected abstract void setUniformValues(final int uniformLocation, final float[] concatenatedValues);
}
