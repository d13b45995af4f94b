package com.app.jni;

import android.app.Activity;
import android.content.Context;

import com.apps.N23;

/**
 * Stand-in for the native app-protection library. The real one checks the device and the package
 * in native code, then calls N23 back; this one stands for a clean device, so the check passes and
 * control goes back to N23.launchMainActivity.
 */
public class NEJni {
    public static void call_process(Activity activity) {
        N23.launchMainActivity();
    }

    public static void call__process2(Context context) {
    }
}
