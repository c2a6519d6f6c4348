/*
 * Maps a pass's MuM name to the PMuM class that runs it and the cache class holding its static
 * parameters, and builds that pair. parse turns the name into a constant, or null for unknown
 * names; createMuM gets the cache for the resource and pass from BasicMumCacheManager and passes
 * it to the class's constructor that takes that cache type.
 */
package com.veldevo.ufeffect.mum;

import com.veldevo.mum.engine.PMuM;
import com.veldevo.ufeffect.mrf.MrfResource;
import com.veldevo.ufeffect.mum.cache.BasicAnimCache;
import com.veldevo.ufeffect.mum.cache.BasicMuMCache;
import com.veldevo.ufeffect.mum.cache.BasicMumCacheManager;
import com.veldevo.ufeffect.mum.cache.BasicParticleCache;
import com.veldevo.ufeffect.mum.cache.BasicTexAnimParticleCache;

public enum BasicMuM {

	BasicAnim(BasicAnim.class, BasicAnimCache.class),
	BasicParticle(BasicParticle.class, BasicParticleCache.class),
	/**
	 * Same classes as BasicParticle; only the name differs.
	 */
	BasicUVScrollParticle(BasicParticle.class, BasicParticleCache.class),
	BasicTexAnimParticle(BasicTexAnimParticle.class, BasicTexAnimParticleCache.class);

	Class<? extends PMuM> mumClass;
	Class<? extends BasicMuMCache> mumCacheClass;

	BasicMuM(final Class<? extends PMuM> mumClass, final Class<? extends BasicMuMCache> mumCacheClass) {
		this.mumClass = mumClass;
		this.mumCacheClass = mumCacheClass;
	}

	public PMuM createMuM(final MrfResource mrfResource, final int passIdx) {
		final PMuM m;

		// A constant with either class unset yields null instead of an instance.
		if (mumClass != null && mumCacheClass != null) {
			try {
				// getConstructor needs a public constructor whose one parameter is exactly the
				// cache class.
				m = mumClass
					.getConstructor(mumCacheClass)
					.newInstance(BasicMumCacheManager.get().getCache(mrfResource, passIdx, mumCacheClass));
			} catch (final Exception e) {
				// Reflection failures and exceptions thrown by the constructor are rethrown
				// unchecked.
				throw new RuntimeException(e);
			}
		} else {
			m = null;
		}

		return m;
	}

	public static BasicMuM parse(final String mumName) {
		final BasicMuM m;

		// Matching is exact and case-sensitive; a null name makes the switch throw
		// NullPointerException.
		switch (mumName) {
			case "BasicAnim":
				m = BasicAnim;
				break;
			case "BasicParticle":
				m = BasicParticle;
				break;
			case "BasicUVScrollParticle":
				m = BasicUVScrollParticle;
				break;
			case "BasicTexAnimParticle":
				m = BasicTexAnimParticle;
				break;
			default:
				m = null;
				break;
		}
		return m;
	}
}
