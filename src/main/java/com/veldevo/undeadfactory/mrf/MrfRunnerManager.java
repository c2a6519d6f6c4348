/*
 * Caches one initialized MrfRunner per resource id in a single shared instance. loadRunner creates
 * the runner on the first request for an id, and getRunner looks it up later, so loadRunner must
 * be called first for that id.
 */
package com.veldevo.undeadfactory.mrf;

import com.veldevo.ufeffect.mrf.MrfRunner;
import com.veldevo.undeadfactory.BsLog;

import java.util.HashMap;

public class MrfRunnerManager
{
	private static MrfRunnerManager self;
	
	static
	{
		self = new MrfRunnerManager();
	}
	
	
	public static MrfRunnerManager get()
	{
		return self;
	}
	
	HashMap<Integer, MrfRunner> mrfMap = new HashMap<Integer, MrfRunner>();
	
	
	public void loadRunner(int resourceId, int playCount)
	{
		MrfRunner mrf = mrfMap.get(resourceId);
		if (mrf != null)
		{
			if (BsLog.isEnable()) BsLog.logw(getClass().getSimpleName(), "MrfRunner with resourceID " + resourceId + " already loaded");
			// A repeated load keeps the existing runner and ignores the new playCount.
			return;
		}
		
		mrf = new MrfRunnerAndroid(new MrfResourceAndroid(resourceId, playCount));
		// initialize runs before the runner is stored, so if it throws, nothing is added to the
		// map.
		mrf.initialize();
		mrfMap.put(resourceId, mrf);
	}
	
	public MrfRunner getRunner(int resourceId)
	{
		MrfRunner mrf = mrfMap.get(resourceId);
		if (mrf == null)
		{
			if (BsLog.isEnable()) BsLog.loge(getClass().getSimpleName(), "MrfRunner with resourceID " + resourceId + " not found");
		}
		
		return mrf;
	}
	
	
}
