/*
 * Encrypts text with AES/GCM under one process-wide key and returns Base64. init must run before
 * getInstance. It loads or creates the key once: it tries the Android Keystore entry first. If any
 * step of that fails, it uses a random 16-byte key stored in private preferences instead. encrypt
 * puts the generated IV in front of the sealed bytes, and decrypt splits them again at byte 12.
 */
package com.lorraria.secure;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/GCM encryption of stored text under the app's key: the Android Keystore's where the device
 * has one, else a random key kept in the app's private preferences.
 */
public class KeystoreCrypt {
    /**
     * This name is both the Keystore alias and the name of the fallback preferences file.
     */
    private static final String ALIAS = "lorraria_secure";
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Stays null until init; every later init call keeps the first key.
     */
    private static KeystoreCrypt instance;

    private final SecretKey key;

    private KeystoreCrypt(SecretKey key) {
        this.key = key;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new KeystoreCrypt(loadKey(context));
        }
    }

    /**
     * Throws until init has run; SecuredStore.available relies on this exception.
     */
    public static KeystoreCrypt getInstance() {
        if (instance == null) {
            throw new IllegalStateException("KeystoreCrypt.init not called");
        }
        return instance;
    }

    private static SecretKey loadKey(Context context) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore has to be loaded with a null parameter before its aliases can
            // be read.
            keyStore.load(null);
            // The key is created only on the first run; later launches find it under the alias and
            // reuse it.
            if (!keyStore.containsAlias(ALIAS)) {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // GCM with no padding matches the "AES/GCM/NoPadding" transformation used by
                // encrypt and decrypt.
                generator.init(new android.security.keystore.KeyGenParameterSpec.Builder(ALIAS,
                        android.security.keystore.KeyProperties.PURPOSE_ENCRYPT | android.security.keystore.KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(android.security.keystore.KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(android.security.keystore.KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                return generator.generateKey();
            }
            return (SecretKey) keyStore.getKey(ALIAS, null);
        } catch (Exception noKeystore) {
            SharedPreferences prefs = context.getSharedPreferences(ALIAS, Context.MODE_PRIVATE);
            String stored = prefs.getString("key", null);
            byte[] raw;
            if (stored == null) {
                raw = new byte[16];
                new SecureRandom().nextBytes(raw);
                // commit writes the key synchronously, so it is stored before any text is
                // encrypted with it.
                prefs.edit().putString("key", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
            } else {
                raw = Base64.decode(stored, Base64.NO_WRAP);
            }
            return new SecretKeySpec(raw, "AES");
        }
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is given, so the provider creates a fresh one for every call.
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] iv = cipher.getIV();
        byte[] sealed = cipher.doFinal(text.getBytes(UTF8));
        // Layout is IV then cipher text with its 16-byte tag; for a 5-byte text with a 12-byte IV
        // that is 12 + 5 + 16 = 33 bytes, or 44 Base64 characters.
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The first 12 bytes are read as the IV, and the tag length is 128 bits.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, 12));
        // doFinal checks the tag and throws if the data was altered or sealed under another key.
        return new String(cipher.doFinal(in, 12, in.length - 12), UTF8);
    }
}
