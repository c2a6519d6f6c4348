/*
 * Supplies the platform side of MrfResource. Each overridden hook passes the same arguments,
 * including the output arrays it receives, to a matching static PlatformWrapper method and adds no
 * logic of its own.
 */
package com.veldevo.undeadfactory.mrf;

import com.veldevo.ufeffect.mrf.MrfResource;
import com.veldevo.undeadfactory.PlatformWrapper;

public class MrfResourceAndroid extends MrfResource
{	
	public MrfResourceAndroid(int id, int playCount)
	{
		// id and playCount are handed to MrfResource unchanged.
		super(id, playCount);
	}
	
	@Override
	protected void getPassesInfo(int id, String[] out_ids, String[] out_models, int[] out_facesPerPass)
	{
		PlatformWrapper.mrfGetPassesInfo(id, out_ids, out_models, out_facesPerPass);
	}

	@Override
	protected void getUniformNames(int resourceId, int pass, String[] out_names)
	{
		PlatformWrapper.mrfGetUniformNames(resourceId, pass, out_names);
	}

	@Override
	protected void getUniformSizesAndValues(int resourceId, 
	                                        int[] uniformNums, 
	                                        int[] out_sizes, 
	                                        float[] out_values)
	{
		PlatformWrapper.mrfGetUniformSizesAndValues(resourceId, uniformNums, out_sizes, out_values);
	}
}
