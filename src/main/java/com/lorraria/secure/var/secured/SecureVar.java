package com.lorraria.secure.var.secured;

import com.lorraria.common.util.Serializer;
import com.lorraria.secure.KeystoreCrypt;

import java.io.Serializable;

/**
 * 난독화 처리 되는 기본 변수 타입
 */
public abstract class SecureVar implements Serializable {

	private static final long serialVersionUID = 6213476504379906016L;

	/**
	 * Stays null if encryption failed in set(); get() then uses display.
	 */
	private String value;	// 난독화 처리된 변수값 (암호화)
	/**
	 * Plain serialized copy; also the fallback source for get().
	 */
	protected String display;	// 난독화 처리된 변수값 (직렬화)
	
	/**
	 * 복호화 된 {@code Serializable} 타입 value 
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Serializable> T get() {
		try {
			// The order matters: decrypt first, then deserialize the serialized text.
			return (T) Serializer.deserialize(KeystoreCrypt.getInstance().decrypt(value));
		} catch (Exception e) {
			e.printStackTrace();
			try {
				// On decryption failure the unencrypted copy is returned instead.
				return (T) Serializer.deserialize(display);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * {@code Serializable} 타입 display 반환
	 */
	@SuppressWarnings("unchecked")
	public <T extends Serializable> T getDisplay() {
		try {
			return (T) Serializer.deserialize(display);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 입력받은 {@code Serializable} 타입 value를 난독화하여 저장
	 */
	protected <T extends Serializable> void set(T value) {
		// display is set before encryption, so it holds the new value even if encrypt throws;
		// value is then cleared so that get() falls back to display.
		display = Serializer.serialize(value);
		try {
			this.value = KeystoreCrypt.getInstance().encrypt(display);
		} catch (Exception e) {
			this.value = null;
			e.printStackTrace();
		}
	}
}
