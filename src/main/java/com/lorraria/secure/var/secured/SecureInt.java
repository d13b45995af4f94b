package com.lorraria.secure.var.secured;

/**
 * 난독화 처리 되는 Integer 변수
 */
public class SecureInt extends SecureVar {

	private static final long serialVersionUID = 8749301060562764961L;
	
	public SecureInt() {
		this(Integer.valueOf(0));
	}

	/**
	 * The value is stored both encrypted and in plain serialized form.
	 */
	public SecureInt(Integer value) {
		set(value);
	}
	
	/**
	 * @return 복호화된 Integer 타입 value
	 */
	@Override
	public Integer get() {
		// Null comes from SecureVar when both decryption and display deserialization fail.
		Integer value = (Integer) super.get();
		return value == null ? Integer.valueOf(0) : value;
	}

	/**
	 * @return Integer 타입 display
	 */
	@Override
	public Integer getDisplay() {
		// Read from the unencrypted serialized copy, not the decrypted value.
		Integer display = (Integer) super.getDisplay();
		return display == null ? Integer.valueOf(0) : display;
	}

	/**
	 * 입력받은 Integer 타입 value를 난독화하여 저장
	 */
	public void set(Integer value) {
		super.set(value);
	}

}
