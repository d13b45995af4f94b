/*
 * Integer form of LimitativeVar whose get returns 0 instead of null once the stored value is
 * missing or its validity time has passed.
 */
package com.lorraria.secure.var.limitative;

public class LimitativeInt extends LimitativeVar {

	private static final long serialVersionUID = 5790137928353145830L;

	public LimitativeInt(Integer value, long validity) {
		super(value, validity);
	}
	
	/**
	 * @return Integer 타입 value
	 */
	@Override
	public Integer get() {
		return super.get() == null ? Integer.valueOf(0) : (Integer) super.get();
	}
	
}
