/*
 * Adds Context-taking overloads to the base Log class so that a message can go both to the
 * ordinary log and to the app database. Each method first logs through the inherited method at the
 * same level, then stores a row through TSDBM.insertLogAndNotify with the matching
 * android.util.Log priority, the tag as text and the message.
 */
package com.sk.vas.tshare.util;

import android.content.Context;

import com.galtanor.android.skeleton.util.Log;
import com.galtanor.android.skeleton.util.LogTag;
import com.sk.vas.tshare.db.TSDBM;

/**
 * 화면 로그는 아래 구조 사용
 */
public class LogUtil extends Log {
    public static void d(Context context, LogTag tag, String message) {
        d(tag, message);
        // The tag is stored as String.valueOf(tag), which gives "null" for a null tag.
        TSDBM.insertLogAndNotify(context, TSDBM.LOG_MAKER_HH, android.util.Log.DEBUG, String.valueOf(tag), message);
    }

    public static void e(Context context, LogTag tag, String message) {
        e(tag, message);
        TSDBM.insertLogAndNotify(context, TSDBM.LOG_MAKER_HH, android.util.Log.ERROR, String.valueOf(tag), message);
    }

    public static void e(Context context, LogTag tag, String message, Throwable throwable) {
        e(tag, message, throwable);
        // The throwable reaches only the base log; the stored row keeps just the message.
        TSDBM.insertLogAndNotify(context, TSDBM.LOG_MAKER_HH, android.util.Log.ERROR, String.valueOf(tag), message);
    }

    public static void i(Context context, LogTag tag, String message) {
        i(tag, message);
        TSDBM.insertLogAndNotify(context, TSDBM.LOG_MAKER_HH, android.util.Log.INFO, String.valueOf(tag), message);
    }

    public static void v(Context context, LogTag tag, String message) {
        v(tag, message);
        TSDBM.insertLogAndNotify(context, TSDBM.LOG_MAKER_HH, android.util.Log.VERBOSE, String.valueOf(tag), message);
    }

    public static void w(Context context, LogTag tag, String message) {
        w(tag, message);
        TSDBM.insertLogAndNotify(context, TSDBM.LOG_MAKER_HH, android.util.Log.WARN, String.valueOf(tag), message);
    }
}
