/*
 * Stores values in the "secured_store" preferences as text that has been serialized and then
 * encrypted. Reading reverses this: it decrypts, then deserializes. Both set and get need
 * KeystoreCrypt.init to have run first, and available reports whether it has.
 */
package com.lorraria.secure;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorraria.common.util.Serializer;

import java.io.Serializable;

/**
 * Preferences whose values are serialized and then encrypted with {@link KeystoreCrypt}.
 */
public class SecuredStore {
    private static final String NAME = "secured_store";

    /**
     * Returns true once KeystoreCrypt.init has run, without changing any state.
     */
    public static boolean available() {
        try {
            KeystoreCrypt.getInstance();
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /**
     * Nothing is saved until the caller commits or applies the returned editor.
     */
    public static SharedPreferences.Editor set(Context context, String key, Serializable value) throws Exception {
        String sealed = KeystoreCrypt.getInstance().encrypt(Serializer.serialize(value));
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, sealed);
    }

    public static Object get(Context context, String key) throws Exception {
        String sealed = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
        // A key that is absent gives null, while text that fails to decrypt or deserialize throws.
        return sealed == null ? null : Serializer.deserialize(KeystoreCrypt.getInstance().decrypt(sealed));
    }
}
