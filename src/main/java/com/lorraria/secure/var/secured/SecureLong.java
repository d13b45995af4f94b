package com.lorraria.secure.var.secured;

/**
 * Long variable stored encrypted, with a plain serialized copy.
 */
public class SecureLong extends SecureVar {

	private static final long serialVersionUID = -3946165789328866529L;
	
	public SecureLong() {
		this(Long.valueOf(0L));
	}
	
	public SecureLong(Long value) {
		set(value);
	}
	
	/**
	 * @return 복호화된 Long 타입 value
	 */
	@Override
	public Long get() {
		// Falls back to 0L when the stored value can't be read.
		Long value = (Long) super.get();
		return value == null ? Long.valueOf(0L) : value;
	}
	
	/**
	 * @return Long 타입 display
	 */
	@Override
	public Long getDisplay() {
		// Read from the unencrypted copy; 0L if that fails.
		Long display = (Long) super.getDisplay();
		return display == null ? Long.valueOf(0L) : display;
	}
	
	/**
	 * 입력받은 Long 타입 value를 난독화하여 저장
	 */
	public void set(Long value) {
		super.set(value);
	}
	
}
