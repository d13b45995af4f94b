package com.sk.vas.tshare.util;

import com.galtanor.android.skeleton.util.Log;

/**
 * Process-wide set-up of the app's utilities.
 */
public class TshareUtil {
    /** Turns the platform log output on (debug builds) or off (release builds). */
    public static void init(boolean debug) {
        // This is a static flag, so it applies to every later Log call in the process.
        Log.enabled = debug;
    }
}
