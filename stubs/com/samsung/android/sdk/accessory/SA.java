// Stand-in for the Samsung Accessory SDK's SA: initialize works unless a run has set the exception an unsupported device gives.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    private static SsdkUnsupportedException unsupported;

    private boolean initialized;

    public static void setUnsupported(SsdkUnsupportedException e) {
        unsupported = e;
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (unsupported != null) throw unsupported;
        initialized = true;
    }

    public boolean isFeatureEnabled(int feature) {
        return initialized;
    }
}
