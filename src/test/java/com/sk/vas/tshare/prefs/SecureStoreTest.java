/*
 * Checks that sign-in values written through TshareSettings come back unchanged from SecurePref
 * while the raw entry in the secured_store preferences differs from the value. It also checks that
 * AESCrypto field encryption can be undone only with the same symkey string.
 */
package com.sk.vas.tshare.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galtanor.android.skeleton.util.AESCrypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signInInfosRoundTripEncryptedAndClear() {
        TshareSettings.setAuthInfos(context, "123456", "tok-1", "sym-1", "01012345678");
        assertEquals("01012345678", SecurePref.getPhoneNumber(context));
        assertEquals("tok-1", SecurePref.getToken(context));
        assertEquals("sym-1", SecurePref.getSymKey(context));
        // Reads the raw token entry from the secured_store file, bypassing SecurePref, to show
        // that the stored form is not the value itself.
        String stored = context.getSharedPreferences("secured_store", Context.MODE_PRIVATE).getString("token", "");
        assertNotEquals("tok-1", stored);
        SecurePref.clearToken(context);
        assertNull(SecurePref.getToken(context));
    }

    @Test
    public void fieldEncryptionUndoneWithTheSameSymkeyOnly() {
        String sealed = AESCrypto.encAES("01098765432", AESCrypto.generalKeyCreate("sym-1"));
        assertNotEquals("01098765432", sealed);
        assertEquals("01098765432", AESCrypto.decAES(sealed, "sym-1"));
        // A different symkey string is expected not to give back the plaintext; any other result
        // passes.
        assertNotEquals("01098765432", AESCrypto.decAES(sealed, "sym-2"));
        TshareSettings.setPasswd(context, "1357", "sym-1");
        // The password is stored with a symkey and read back with that same symkey.
        assertEquals("1357", TshareSettings.getPasswd(context, "sym-1"));
    }
}
