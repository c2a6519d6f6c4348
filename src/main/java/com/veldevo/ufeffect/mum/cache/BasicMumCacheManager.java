/*
 * Holds one cache object per resource ID and pass index for the whole process, behind the single
 * instance returned by get(). A miss creates the requested class; later calls with the same key
 * return that same object until clear().
 */
package com.veldevo.ufeffect.mum.cache;

import com.veldevo.ufeffect.mrf.MrfResource;

import java.util.HashMap;
import java.util.Map;

public class BasicMumCacheManager {
	private static final BasicMumCacheManager self = new BasicMumCacheManager();
	private final Map<String, BasicMuMCache> cacheMap = new HashMap<String, BasicMuMCache>();
	
	private BasicMumCacheManager() {}
	
	public static BasicMumCacheManager get() {
		return self;
	}
	
	public BasicMuMCache getCache(MrfResource mrfResource, int passIdx, Class<? extends BasicMuMCache> mumCacheClass) throws InstantiationException, IllegalAccessException {
		BasicMuMCache ret;
		final String key = mrfResource.getResourceID() + "_" + passIdx;

		synchronized(this.cacheMap) {
			ret = this.cacheMap.get(key);
			if(ret == null) {
				// The class argument is used only here; a hit returns the stored object whatever
				// class is passed.
				ret = mumCacheClass.newInstance();
				this.cacheMap.put(key, ret);
			}
		}
		
		return ret;
	}
	
	public void clear() {
		synchronized(this.cacheMap) {
			this.cacheMap.clear();
		}
	}
}
