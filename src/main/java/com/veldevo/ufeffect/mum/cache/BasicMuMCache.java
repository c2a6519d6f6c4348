package com.veldevo.ufeffect.mum.cache;

import com.veldevo.mum.engine.PMuM;

/**
 * 기본 매쉬업에 대한 캐싱 정보를 정의해놓은 추상 클래스입니다.
 */
public abstract class BasicMuMCache {
	/**
	 * These flags allow one completed setStaticUniforms followed by one onInit. Later calls to
	 * either method do nothing.
	 */
	private boolean setStaticUniformsCalled = false;
	private boolean initCalled = false;
	
	/** (for internal usage.)<br>
	 * Static유니폼의 값을 가져옵니다. 이때 필드이름과 유니폼 이름이 동일하여야 합니다.
	 * @param pmum
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws NoSuchFieldException
	 */
	public final synchronized void setStaticUniforms(PMuM pmum) throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException {
		if(this.initCalled == false) {
			if(this.setStaticUniformsCalled == false) {
				final Class<? extends BasicMuMCache> klass = this.getClass();
				for(String name:this.getStaticUniformNames()) {
					// A missing field throws after earlier fields are already set. The flag then
					// stays false, so a retry assigns every field again.
					klass.getDeclaredField(name).set(this, pmum.getStaticUniform(name));
				}
				this.setStaticUniformsCalled = true;
			}
		}
	}
	
	/** (for internal usage.)<br>
	 * Static유니폼 값정보를 기반으로 파생된 정보를 계산하는데 필요한 메소드입니다.
	 */
	public final synchronized void init() {
		if(this.initCalled == false) {
			// init does nothing until setStaticUniforms has completed. If onInit throws,
			// initCalled stays false.
			if(this.setStaticUniformsCalled == true) {
				this.onInit();
				this.initCalled = true;
			}
		}
	}

	/**
	 * 이 캐싱 클래스에서 사용되는 스태틱유니폼의 이름들을 반환합니다.
	 * @return 스태틱 유니폼 이름 배열
	 */
	protected abstract String[] getStaticUniformNames();
	/**
	 * 이 클래스에서 init의 파생정보를 계산합니다.
	 */
	protected abstract void onInit();
}
