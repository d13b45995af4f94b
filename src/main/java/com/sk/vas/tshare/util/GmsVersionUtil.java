package com.sk.vas.tshare.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version of the Google Play services package installed on the device.
 */
public class GmsVersionUtil {
    /** The installed version code, or 0 when Play services are not installed. */
    public static int getGmsVersion(Context context) {
        try {
            // Flags 0 asks for the basic package info, which is all the version code needs.
            return context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported as 0 instead of an exception, so callers only compare
            // numbers.
            return 0;
        }
    }
}
