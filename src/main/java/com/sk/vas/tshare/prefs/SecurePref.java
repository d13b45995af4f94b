/*
 * Static accessors over SecuredStore for stored secrets: phone number, token, regnum, group id,
 * two service management numbers and the symmetric key. Each setter goes through putSecure, and
 * each getter through getSecureString with a null default, under a fixed key string. Clearing
 * writes null through the setter rather than removing the key. Group id and the two service
 * management numbers have no clear method.
 */
package com.sk.vas.tshare.prefs;

import android.content.Context;

import com.lorraria.secure.SecuredStore;
import com.galtanor.android.skeleton.util.LogTag;

import java.io.Serializable;

/**
 * TShare SecurePref
 *
 */
public class SecurePref {
    private static LogTag TAG = new LogTag("com.sk.vas.tshare.c.SecurePref", "SecurePref", Thread.currentThread());
    /**
     * Writes value under key and applies it. True means only that no exception was thrown; any
     * exception becomes false.
     */
    public static <T extends Serializable> boolean putSecure(Context context, String key, T value) {
        try {
            SecuredStore.set(context, key, value).apply();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Reads the stored object and casts it to String. A failing read or a non-String value throws
     * inside the try and returns the default, and the default is also returned when nothing or
     * null is stored.
     */
    public static String getSecureString(Context context, String key, String defaultValue) {
        String value = null;
        try {
            value = (String)SecuredStore.get(context, key);
        } catch (Exception e) {
            return defaultValue;
        }
        return value == null ? defaultValue : value;
    }
    
    /**
     * Delegates to SecuredStore.available(), so callers can check the store before reading or
     * writing.
     */
    public static boolean isAvailable() {
        return SecuredStore.available();
    }

    /**
     * 전화번호
     */
    public static String getPhoneNumber(Context context) {
        return getSecureString(context, "phoneNumber", null);
    }
    
    public static boolean setPhoneNumber(Context context, String phoneNumber) {
        return putSecure(context, "phoneNumber", phoneNumber);
    }

    /**
     * Stores null rather than deleting the key, so getPhoneNumber then returns its null default;
     * the boolean result of the write is discarded.
     */
    public static void clearPhoneNumber(Context context) {
        setPhoneNumber(context, null);
    }

    /**
     * T-Share 정회원 사인인정보.
     */
    public static String getToken(Context context) {
        return getSecureString(context, "token", null);
    }

    public static boolean setToken(Context context, String token) {
        return putSecure(context, "token", token);
    }

    public static void clearToken(Context context) {
        setToken(context, null);
    }

    /**
     * 정회원 인증을 위한 가입자의 등록번호
     *
     */
    public static String getRegnum(Context context) {
        return getSecureString(context, "regnum", null);
    }

    public static boolean setRegnum(Context context, String regnum) {
        return putSecure(context, "regnum", regnum);
    }

    public static void clearRegnum(Context context) {
        setRegnum(context, null);
    }

    /**
     * 공유방 서비스 관리 번호
     */
    public static String getGroupId(Context context) {
        return getSecureString(context, "groupid", null);
    }

    /**
     * No clear method exists for this value; passing null here has the same effect as the other
     * clear methods.
     */
    public static boolean setGroupId(Context context, String groupid) {
        return putSecure(context, "groupid", groupid);
    }

    /**
     * 대표회선(폰) 서비스 관리번호
     */
    public static String getSvcMgmtNumHH(Context context) {
        return getSecureString(context, "svcmgmtnum_h", null);
    }

    public static boolean setSvcMgmtNumHH(Context context, String svcmgmtnum_h) {
        return putSecure(context, "svcmgmtnum_h", svcmgmtnum_h);
    }

    /**
     * 시계회선(워치) 서비스 관리번호
     */
    public static String getSvcMgmtNumW(Context context) {
        return getSecureString(context, "svcmgmtnum_w", null);
    }

    public static boolean setSvcMgmtNumW(Context context, String svcmgmtnum_w) {
        return putSecure(context, "svcmgmtnum_w", svcmgmtnum_w);
    }


    /**
     * 암호화를 위한 Symmetric Key
     */
    public static String getSymKey(Context context) {
        return getSecureString(context, "symkey", null);
    }

    public static boolean setSymKey(Context context, String symKey) {
        return putSecure(context, "symkey", symKey);
    }

    /**
     * Same null-write pattern as the other clear methods; afterwards getSymKey returns null.
     */
    public static void clearSymKey(Context context) {
        setSymKey(context, null);
    }
}
