package com.galtanor.android.skeleton.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128/CBC/PKCS5 field encryption under a key made from the symmetric key the server issued.
 * Cipher text is Base64; the IV is the key's MD5.
 */
public class AESCrypto {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Derives the 16-byte AES key (SHA-256 of the symmetric key, first half). */
    public static byte[] generalKeyCreate(String symkey) {
        try {
            // On any failure the exception is logged and null is returned.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(symkey.getBytes(UTF8));
            byte[] key = new byte[16];
            // SHA-256 yields 32 bytes. Only the first 16 are kept, which fixes the key at AES-128.
            System.arraycopy(digest, 0, key, 0, 16);
            return key;
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /**
     * This takes the already derived key, while decAES takes the symmetric key string. A round
     * trip needs encAES(text, generalKeyCreate(symkey)).
     */
    public static String encAES(String text, byte[] key) {
        try {
            return Base64Lib.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    /**
     * This returns null on bad Base64, a wrong key or bad padding, so null means the text could
     * not be decrypted.
     */
    public static String decAES(String text, String symkey) {
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, generalKeyCreate(symkey)).doFinal(Base64Lib.decode(text));
            return new String(plain, UTF8);
        } catch (Exception e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] key) throws Exception {
        byte[] iv = new byte[16];
        // The IV comes only from the key and is not stored with the cipher text, so the peer must
        // derive it the same way.
        System.arraycopy(MessageDigest.getInstance("MD5").digest(key), 0, iv, 0, 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
