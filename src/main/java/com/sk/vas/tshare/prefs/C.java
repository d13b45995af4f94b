package com.sk.vas.tshare.prefs;

import android.content.Context;

/**
 * Called by the application at start; the preferences take their context with each call, so
 * nothing is kept here.
 */
public class C {
    /**
     * It holds no state, so repeated calls have no effect.
     */
    public static void init(Context context) {
    }
}
