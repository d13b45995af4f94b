package com.lorraria.secure.var.limitative;

/**
 * 유효기간이 있는 Long 타입 변수
 */
public class LimitativeLong extends LimitativeVar {

	private static final long serialVersionUID = 1444965201663431263L;

	/**
	 * validity is an absolute epoch time in ms, not a duration.
	 */
	public LimitativeLong(Long value, long validity) {
		super(value, validity);
	}
	
	/**
	 * @return Long 타입 value
	 */
	@Override
	public Long get() {
		// Expiry reads as 0L, so an expired value can't be told from a stored zero.
		return super.get() == null ? Long.valueOf(0L) : (Long) super.get();
	}

}
