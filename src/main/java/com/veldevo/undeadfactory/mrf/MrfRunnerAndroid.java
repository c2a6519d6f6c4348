/*
 * Connects MrfRunner's uniform hooks to the platform by forwarding each call, with its arguments
 * unchanged, to the matching static PlatformWrapper method; MrfRunnerManager pairs it with
 * MrfResourceAndroid.
 */
package com.veldevo.undeadfactory.mrf;

import com.veldevo.ufeffect.mrf.MrfResource;
import com.veldevo.ufeffect.mrf.MrfRunner;
import com.veldevo.undeadfactory.PlatformWrapper;

public class MrfRunnerAndroid extends MrfRunner
{
	public MrfRunnerAndroid(MrfResource resource)
	{
		super(resource);
	}

	@Override
	protected void setUniformInfo(int resourceObj, int[] indices)
	{
		PlatformWrapper.mrfSetUniformInfo(resourceObj, indices);
	}

	@Override
	protected void setUniformValues(int uniformObj, float[] values)
	{
		PlatformWrapper.mrfSetUniformValues(uniformObj, values);
	}
}
