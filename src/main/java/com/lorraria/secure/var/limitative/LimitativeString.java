package com.lorraria.secure.var.limitative;

/**
 * 유효기간이 있는 String 타입 변수
 */
public class LimitativeString extends LimitativeVar {

	private static final long serialVersionUID = -9034457126232677522L;

	/**
	 * validity is an absolute epoch time in ms; the value is stored in serialized form.
	 */
	public LimitativeString(String value, long validity) {
		super(value, validity);
	}
	
	/**
	 * @return String 타입 value
	 */
	@Override
	public String get() {
		// No default here: an expired or null value comes back as null.
		return (String) super.get();
	}
	
}
