// Stand-in for the Samsung Accessory SDK's SA: initialize works, as on a device that has the accessory framework.
package com.samsung.android.sdk.accessory;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class SA {
    private boolean initialized;

    public void initialize(Context context) throws SsdkUnsupportedException {
        initialized = true;
    }

    public boolean isFeatureEnabled(int feature) {
        return initialized;
    }
}
