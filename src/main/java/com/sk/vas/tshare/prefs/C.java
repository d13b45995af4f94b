package com.sk.vas.tshare.prefs;

import android.content.Context;

/**
 * Holds the application context the preferences are read under.
 */
public class C {
    private static Context context;

    public static void init(Context context) {
        C.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }
}
