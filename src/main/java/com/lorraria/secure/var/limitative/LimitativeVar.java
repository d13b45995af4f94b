package com.lorraria.secure.var.limitative;

import com.lorraria.common.util.Serializer;

import java.io.Serializable;

/**
 * 유효기간이 있는 변수
 */
abstract class LimitativeVar implements Serializable {

	private static final long serialVersionUID = -6105308974396383238L;
	
	private String value;
	/**
	 * Compared to System.currentTimeMillis(), so it is an expiry instant rather than a length.
	 */
	private long validity;	// 변수값 유효기간 (ms)
	
	/**
	 * The value is serialized at once, so later changes to the passed object are not seen.
	 */
	protected <T extends Serializable> LimitativeVar(T value, long validity) {
		set(value);
		this.validity = validity;
	}
	
	/**
	 * @return 유효기간일 경우 Serializable 타입 value, 유효기간이 아닐 경우 null
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Serializable> T get() {
		// Strict less-than: at exactly the validity instant the value has already expired.
		if (System.currentTimeMillis() < validity) {
			return (T) Serializer.deserialize(value);
		}
		return null;
	}
	
	public long getValidity() {
		return this.validity;
	}
	
	/**
	 * 저장할 변수
	 */
	protected <T extends Serializable> void set(T value) {
		this.value = Serializer.serialize(value);
	}
}
