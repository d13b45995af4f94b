package com.lorraria.secure.var.secured;

/**
 * 난독화 처리 되는 String 타입 변수
 */
public class SecureString extends SecureVar {

	private static final long serialVersionUID = 1627967191278014498L;

	public SecureString() {
		// Default is the empty string, unlike the numeric classes' 0.
		this("");
	}
	
	public SecureString(String value) {
		set(value);
	}
	
	/**
	 * @return 복호화된 String 타입 value
	 */
	@Override
	public String get() {
		// May return null when both encrypted and plain copies fail to read.
		return (String) super.get();
	}
	
	/**
	 * 입력받은 String 타입 value를 난독화하여 저장
	 */
	public void set(String value) {
		super.set(value);
	}
	
}
